/*
 * Edits one account setting per launch, chosen by the integer extra "t": nickname (0), password
 * (1), changing the phone number (2) or binding a phone with a password (3); any other value
 * closes the screen. onCreate relabels up to three shared input fields for the chosen mode, and
 * the confirm click validates them by the same mode before posting a request whose result goes to
 * a mode-specific callback that is given this activity. Only mode 2 shows the send-code button,
 * which starts a 60-second CodeCountdown that keeps the button disabled until the countdown
 * finishes or resetCodeButton restores it. The loading dialog opened before each request is
 * dismissed in resetCodeButton and in onDestroy.
 */
package edu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.BindPhoneCallback;
import unnamed.ChangePhoneCallback;
import unnamed.MessageDialog;
import unnamed.NicknameCallback;
import unnamed.PasswordCallback;
import unnamed.SendCodeCallback;
import unnamed.AppUtils;
import unnamed.HttpClient;
import unnamed.StringUtil;

/**
 * 个人信息修改 
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Visible only in mode 2, and disabled from a valid send-code click until the countdown
     * finishes or resetCodeButton runs.
     */
    public Button sendCodeButton;
    /**
     * The three fields are shared by every mode: mode 0 uses only the first, modes 2 and 3 use the
     * first two, and mode 1 uses all three.
     */
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    /**
     * Shown before each request and dismissed by resetCodeButton and onDestroy.
     */
    public MessageDialog loadingDialog;

    /**
     * Read once in onCreate, then switched on again by the confirm click so that validation
     * matches the labels set up here.
     */
    public int mode; // 0昵称 1密码 2修改手机 3绑定手机
    /**
     * Created on the first valid send-code click and reused by later clicks, so the activity holds
     * at most one timer.
     */
    public CodeCountdown countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);
        loadingDialog = MessageDialog.newInstance(this);

        TextView firstLabel = (TextView) findViewById(R.id.bx);
        TextView secondLabel = (TextView) findViewById(R.id.by);
        TextView thirdLabel = (TextView) findViewById(R.id.bz);

        sendCodeButton = (Button) findViewById(R.id.t);
        firstInput = (EditText) findViewById(R.id.a8);
        secondInput = (EditText) findViewById(R.id.a9);
        thirdInput = (EditText) findViewById(R.id.a_);

        findViewById(R.id.j).setOnClickListener(this);
        findViewById(R.id.t).setOnClickListener(this);

        // Defaults to 0, so a launch without the extra opens the nickname editor.
        mode = getIntent().getIntExtra("t", 0);
        if (mode==0) { // 修改昵称
            showTitle("修改昵称");
            firstLabel.setText("昵称");
            firstInput.setHint("2-12个字符");
            firstInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // Editing the nickname needs no verification code, so the button is removed from the
            // layout.
            sendCodeButton.setVisibility(View.GONE);
        } else if (mode==1) { // 修改密码
            showTitle("修改密码");
            // Mode 1 needs three fields, so both b1 and b2 are made visible; modes 2 and 3 show
            // only b1.
            findViewById(R.id.b1).setVisibility(View.VISIBLE);
            findViewById(R.id.b2).setVisibility(View.VISIBLE);
            sendCodeButton.setVisibility(View.GONE);
            firstLabel.setText("当前密码");
            secondLabel.setText("新密码");
            thirdLabel.setText("新密码");
            firstInput.setHint("请输入当前密码");
            firstInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            secondInput.setHint("不少于6位");
            secondInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            thirdInput.setHint("再次输入新密码");
            thirdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        } else if (mode==2) { // 修改手机
            showTitle("修改手机号");
            findViewById(R.id.b1).setVisibility(View.VISIBLE);
            firstLabel.setText("手机号");
            secondLabel.setText("验证码");
            firstInput.setHint("请输入新手机号");
            firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            secondInput.setHint("请输入验证码");
            secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            sendCodeButton.setVisibility(View.VISIBLE);
        } else if (mode==3) { // 绑定手机
            showTitle("绑定手机号");
            findViewById(R.id.b1).setVisibility(View.VISIBLE);
            firstLabel.setText("手机号");
            secondLabel.setText("密码");
            firstInput.setHint("请输入手机号");
            firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            secondInput.setHint("请输入6-16位密码");
            secondInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            sendCodeButton.setVisibility(View.GONE);
        } else {
            // Any mode outside 0-3 has no layout or confirm branch, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t: { // 发送短信验证码
                String phone = StringUtil.getText(firstInput);
                // Length is checked before format, so a 10-digit entry gets the length message and
                // never reaches isPhoneNumber.
                if(phone.length()!=11) {
                    AppUtils.showToast(this, "您输入的手机号长度不对，请输入正确的11位手机号码!");
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    AppUtils.showToast(this, "您输入的手机号码格式不正确，请重新检查输入!");
                } else {
                    // The timer starts before the request is sent, so the button is locked while
                    // the request is pending; 60000 ms with 1000 ms ticks gives one update per
                    // second.
                    if(countdown==null) countdown = new CodeCountdown(60000, 1000);
                    countdown.start();
                    sendCodeButton.setEnabled(false);
                    loadingDialog.showMessage(null);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("n", phone);
                    params.put("u", App.instance.getUserId());
                    params.put("t", "3");
                    HttpClient.getInstance().post("13c0781dba49919e", params, new SendCodeCallback(this));
                }
                break;
            }
            case R.id.j: {
                // 确定
                switch(mode) {
                    case 0: {
                        String nickname = StringUtil.getText(firstInput);
                        // The bounds apply to String.length(): "ab" passes, while "a" and a
                        // 13-character name fail.
                        if(nickname.length()<2||nickname.length()>12) {
                            AppUtils.showToast(this, "请填写正确的昵称（2-12字符之间）");
                        } else {
                            loadingDialog.showMessage("正在保存");
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            StringUtil.putUserId(App.instance, params, "u");
                            params.put("at", App.instance.getAccessToken());
                            params.put("n", nickname);
                            HttpClient.getInstance().post("e80674170aae0390", params, new NicknameCallback(this, nickname));
                        }
                        break;
                    }
                    case 1: {
                        String old = StringUtil.getText(firstInput);
                        String p1 = StringUtil.getText(secondInput);
                        String p2 = StringUtil.getText(thirdInput);
                        // The checks run in order and only the first failure is shown, so an empty
                        // current password is reported even if the new passwords also differ.
                        String error = null;
                        if (TextUtils.isEmpty(old)) {
                            error = "请填写当前密码";
                        } else if(TextUtils.isEmpty(p1)||TextUtils.isEmpty(p2)) {
                            error = "请填写新的密码";
                        } else if(p1.length()<6||p1.length()>16) {
                            error = "密码应为6-16位字符";
                        } else if (!p1.equals(p2)) {
                            error = "两次密码不相同";
                        }
                        if (error!=null) {
                            AppUtils.showToast(this, error);
                        } else {
                            loadingDialog.showMessage("正在保存");
                            // Both passwords are sent only as makeSignature results, and the
                            // callback receives the signed new one.
                            final String p1md5 = AppUtils.makeSignature(p1); // 新密码
                            final String oldp = AppUtils.makeSignature(old); // 旧密码

                            HashMap<String, Object> params = new HashMap<String, Object>();
                            StringUtil.putUserId(App.instance, params, "u");
                            params.put("at", App.instance.getAccessToken());
                            params.put("v1", oldp);
                            params.put("v2", p1md5);
                            HttpClient.getInstance().post("5f44e30653e53012", params, new PasswordCallback(this, p1md5));
                        }
                        break;
                    }
                    case 2: {
                        String phone = StringUtil.getText(firstInput);
                        String code = StringUtil.getText(secondInput);
                        if(phone.length()!=11) {
                            AppUtils.showToast(this, "您输入的手机号长度不对，请输入正确的11位手机号码!");
                        } else if (!AppUtils.isPhoneNumber(phone)) {
                            AppUtils.showToast(this, "您输入的手机号码格式不正确，请重新检查输入!");
                        } else if (code.length()<=0) {
                            AppUtils.showToast(this, "请填写正确的验证码");
                        } else {
                            loadingDialog.showMessage(null);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            StringUtil.putUserId(App.instance, params, "u");
                            params.put("at", App.instance.getAccessToken());
                            params.put("c", code);
                            params.put("v", phone);
                            HttpClient.getInstance().post("9f93ce93d450ce0e", params, new ChangePhoneCallback(this, phone));
                        }
                        break;
                    }
                    case 3: {
                        String phone = StringUtil.getText(firstInput);
                        // In this mode the second field is labelled as a password, so `code` holds
                        // a password that must be 6-16 characters and is cleared when it fails.
                        String code = StringUtil.getText(secondInput);
                        if(phone.length()!=11) {
                            AppUtils.showToast(this, "您输入的手机号长度不对，请输入正确的11位手机号码!");
                        } else if (!AppUtils.isPhoneNumber(phone)) {
                            AppUtils.showToast(this, "您输入的手机号码格式不正确，请重新检查输入!");
                        } else if (TextUtils.isEmpty(code)||code.length()<6||code.length()>16) {
                            AppUtils.showToast(this,"请输入6-16位新密码");
                            secondInput.setText("");
                        } else {
                            // Signed before sending, as the passwords in mode 1 are.
                            String secpwd = AppUtils.makeSignature(code);
                            loadingDialog.showMessage(null);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            StringUtil.putUserId(App.instance, params, "u");
                            params.put("at", App.instance.getAccessToken());
                            params.put("v", phone);
                            params.put("p", secpwd);
                            // This mode uses submit instead of post, with the same endpoint string
                            // as mode 2, and gives the callback the entered phone.
                            HttpClient.getInstance().submit("9f93ce93d450ce0e", params, new BindPhoneCallback(this, phone));
                        }
                        break;
                    }
                }
                break;
            }
        }

    }

    /**
     * Undoes what a valid send-code click set up: it stops the countdown, re-enables the button
     * with retry text and closes the loading dialog.
     */
    public static void resetCodeButton(ProfileEditActivity activity) {
        activity.countdown.cancel();
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setText("重新获取验证码");
        activity.loadingDialog.dismissSafely();
    }

    @Override public void onDestroy() {
        // Cancelling the timer here stops later ticks from writing to the button after the
        // activity is destroyed.
        MessageDialog.dismissIfNotNull(loadingDialog);
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    /** 60秒验证码倒计时 */
    public class CodeCountdown extends CountDownTimer {

        public CodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long mss) {
            // Integer division truncates, so 59400 ms remaining shows "请等待(59)".
            long left = (mss/1000);
            sendCodeButton.setText("请等待("+left+")");
        }

        @Override
        public void onFinish() {
            // Once the full 60 seconds have passed, a new code can be requested.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新获取验证码");
        }

    }
}
