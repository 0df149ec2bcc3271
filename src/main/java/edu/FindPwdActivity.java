/*
 * Runs the password-reset screen: the user enters an 11-character phone number, asks for an SMS
 * code, then submits the code with a new 6-16 character password. onCreate binds the views and
 * sends all three buttons to onClick. onClick either toggles password visibility, starts a
 * 60-second countdown and sends the code request, or validates the form and sends the reset
 * request. The countdown, send button and loading dialog are shared state; resetSendCodeButton
 * undoes a send attempt, and onDestroy cancels the timer and dismisses the dialog so neither
 * outlives the activity.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.HttpClient;
import unnamed.MessageDialog;
import unnamed.ResetPasswordCallback;
import unnamed.SendCodeCallback;
import unnamed.StringUtil;

/**
 * 忘记密码界面，用户输入手机号获取验证码
 * 获取短信后，如果手机号正确且验证码正确，密码重设
 * 跳转条件：登陆界面点击忘记密码按钮
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    public EditText passwordInput, phoneInput, codeInput;
    public ImageButton passwordToggle;
    public Button sendCodeButton;

    public SendCodeCountdown countdownTimer;
    public MessageDialog loadingDialog;
    public int accountType;

    /**
     * Inner, non-static class so each tick can write straight into sendCodeButton; ticks only
     * relabel the button, and re-enabling is left to onFinish or resetSendCodeButton.
     */
    public class SendCodeCountdown extends CountDownTimer{

        public SendCodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time is truncated to whole seconds, e.g. 59999 ms shows 59, so with 1000
            // ms steps the label falls by one per tick.
            long sec = millisUntilFinished / 1000;
            sendCodeButton.setText(sec < 10 ? "请等待(" + sec+")" : "请等待(" + sec+")");
        }

        @Override
        public void onFinish() {
            // Sending becomes possible again only once the full interval has run out.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新获取验证码");
        }
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, FindPwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f);

        accountType = 0;

        showTitle("找回密码");

        // Created up front so onClick and resetSendCodeButton can show and dismiss it without null
        // checks.
        loadingDialog = MessageDialog.newInstance(this);

        phoneInput = (EditText) findViewById(R.id.af);
        codeInput = (EditText) findViewById(R.id.ab);
        passwordInput = (EditText) findViewById(R.id.ae);
        passwordToggle = (ImageButton) findViewById(R.id.e);
        Button okButton = (Button) findViewById(R.id.h);
        sendCodeButton = (Button) findViewById(R.id.d);

        passwordToggle.setOnClickListener(this);
        okButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.e:
                // 129 equals TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), the masked
                // type set in the else branch, so this branch reveals the text; any other type,
                // such as the layout's initial one, leads to masking.
                if(passwordInput.getInputType() == 129){
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            case R.id.d:
                final String phone = StringUtil.getText(phoneInput);
                // Only the length is checked here: any 11 characters pass, while empty input or
                // any other length shows a toast and sends nothing.
                if(!TextUtils.isEmpty(phone) && phone.length() == 11){
                    // The timer is built on first use and then reused; start() restarts the
                    // 60-second countdown from the top.
                    if(countdownTimer == null){
                        countdownTimer = new SendCodeCountdown(60000, 1000);
                    }
                    countdownTimer.start();
                    // Disabled before the request goes out so a second tap cannot ask for another
                    // code while the countdown runs.
                    sendCodeButton.setEnabled(false);
                    loadingDialog.show();

                    HashMap<String,Object> params = new HashMap<>();
                    params.put("n", phone);
                    params.put("t", "2");

                    HttpClient.getInstance().send("13c0781dba49919e", params, new SendCodeCallback(this));
                }else{
                    AppUtils.showToast(this,"请输入合法的11位手机号");
                }
                break;
            case R.id.h:
                String phoneNumber = StringUtil.getText(phoneInput);
                String code = StringUtil.getText(codeInput);
                String password = StringUtil.getText(passwordInput);

                // 选中框１，判断手机号是否合法
                if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11){
                    AppUtils.showToast(this,"请输入合法的11位手机号");
                    break;
                }

                // 选中框２，检查验证码是否输入
                if(TextUtils.isEmpty(code)){
                    AppUtils.showToast(this,"请输入短信发送的验证码");
                    codeInput.setText("");
                    break;
                }

                // 选中框3, 检查密码长度限制
                if(TextUtils.isEmpty(password) || password.length()<6 || password.length()>16){
                    AppUtils.showToast(this, "请输入6-16位新密码");
                    passwordInput.setText("");
                    break;
                }

                // The server receives the new password only as the AppUtils.makeSignature result,
                // while the callback gets the phone number and the plain password.
                String passwordMD5 = AppUtils.makeSignature(password);

                HashMap<String, Object> rpwdMap = new HashMap<>();
                rpwdMap.put("u", phoneNumber);
                rpwdMap.put("y", code);
                rpwdMap.put("w", passwordMD5);
                HttpClient.getInstance().send("0bde671f3576c2bb", rpwdMap, new ResetPasswordCallback(this, phoneNumber, password));
                break;

        }
    }

    /**
     * Static hook for code that holds the activity: it stops the countdown, restores the button
     * label and enabled state, and hides the dialog. It expects countdownTimer to be set, which
     * holds once the send branch in onClick has run.
     */
    public static void resetSendCodeButton(FindPwdActivity activity){
        activity.countdownTimer.cancel();
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setText("重新获取验证码");
        activity.loadingDialog.dismissSafely();
    }
}
