/*
 * Runs the login screen, where the account field takes either an email address or an 11-digit
 * phone number and the password must be 6-16 characters. onCreate can prefill both fields from the
 * "u" and "p" extras that startWithCredentials puts into the launching Intent. onClick checks the
 * input in a fixed order and shows one toast for the first problem found. If every check passes,
 * it hides the keyboard, shows the loading dialog and sends a login request whose reply goes to
 * LoginCallback. Other buttons toggle password visibility or open the register or password-reset
 * screens.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.HttpClient;
import unnamed.LoginCallback;
import unnamed.MessageDialog;
import unnamed.StringUtil;

/**
 * 用户登陆界面，用户输入账号密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    public EditText phoneInput, passwordInput;
    public ImageButton passwordToggle;
    public MessageDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g);

        loadingDialog = MessageDialog.newInstance(this);

        showTitle("登录");
        phoneInput = (EditText) findViewById(R.id.af);
        passwordInput = (EditText) findViewById(R.id.ae);
        Button okButton = (Button) findViewById(R.id.f);
        passwordToggle = (ImageButton) findViewById(R.id.e);

        Intent intent = getIntent();
        // Either extra may be absent, e.g. when launched through start(); then getStringExtra
        // gives null and the field keeps its layout value.
        String initUserNumber = intent.getStringExtra("u");
        String initPassword = intent.getStringExtra("p");
        if(!TextUtils.isEmpty(initUserNumber)){
            phoneInput.setText(initUserNumber);
        }
        if(!TextUtils.isEmpty(initPassword)){
            passwordInput.setText(initPassword);
        }

        okButton.setOnClickListener(this);

        passwordToggle.setOnClickListener(this);

        // Views e2 and ch both open registration and d7 opens password reset, all handled in
        // onClick.
        findViewById(R.id.e2).setOnClickListener(this);
        findViewById(R.id.d7).setOnClickListener(this);
        findViewById(R.id.ch).setOnClickListener(this);

        TextView agreementLink = (TextView) findViewById(R.id.cl);
        agreementLink.setText(AppUtils.createAgreementText(true,this));
        // LinkMovementMethod is needed for clickable spans inside the agreement text to respond to
        // taps.
        agreementLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Uses the same "u" and "p" keys that onCreate reads back to prefill the fields.
     */
    public static void startWithCredentials(Context context, String number, String password){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("u", number);
        intent.putExtra("p", password);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.f:
                // 点击登陆按钮
                String phone = StringUtil.getText(phoneInput);
                String password = StringUtil.getText(passwordInput);
                // error stays null only if every check passes; each branch sets at most one
                // message, so the user sees only the first failure, e.g. an empty phone hides a
                // short-password error.
                String error = null;
                if(TextUtils.isEmpty(phone)){
                    error = "请输入手机号!";
                }else if(TextUtils.isEmpty(password)){
                    error = "请输入密码!";
                }else if(password.length() > 16 || password.length() < 6){
                    error = "密码长度为6-16位数!";
                }else{
                    // 检查手机号格式
                    if(phone.contains("@")){
                        if(!Patterns.EMAIL_ADDRESS.matcher(phone).matches()){
                            error = "您输入的邮箱格式不正确，请重新检查输入!";
                        }
                    }else{
                        if(phone.length() != 11){
                            error = "您输入的手机号长度不对，请输入正确的11位手机号码!";
                        }else if(!AppUtils.isPhoneNumber(phone)){
                            error = "您输入的手机号码格式不正确，请重新检查输入!";
                        }
                    }
                    if(error == null){
                        // 手机号格式正确，可以发送登陆请求
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        loadingDialog.show();
                        // Only the makeSignature value is sent as "w"; LoginCallback gets the
                        // phone, the plain password and that value.
                        String passwordValue = AppUtils.makeSignature(password);
                        HashMap<String, Object> params = new HashMap<>();
                        // Besides the credentials, the request carries the app code from
                        // App.config, a column count from AppUtils, and the device's SDK level,
                        // release string and model.
                        params.put("t", 0);
                        params.put("u",phone);
                        params.put("w",passwordValue);
                        params.put("c", App.config.getAppCode());
                        params.put("x", AppUtils.getColumnCount());
                        params.put("s", Build.VERSION.SDK_INT);
                        params.put("ov", Build.VERSION.RELEASE);
                        params.put("m", Build.MODEL);
                        params.put("v", 232);
                        HttpClient.getInstance().send("d52d43ddc4e39d9b", params,new LoginCallback(this,phone,password,passwordValue));
                        // Returning skips the toast below, which is reached only when some check
                        // has set error.
                        return;
                    }
                }
                AppUtils.showToast(this, error);
                break;
            case R.id.e:
                // 129 is the masked text type set in the else branch (1 | 128), so each tap flips
                // between showing and masking the password.
                if(passwordInput.getInputType() == 129){
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            case R.id.e2:
            case R.id.ch:
                RegisterActivity.launchRegister(this,null,null);
                // Login is finished when going to registration but stays on the back stack when
                // going to password reset.
                finish();
                break;
            case R.id.d7:
                FindPwdActivity.start(this);
                break;
            case R.id.cl:
                WwwActivity.start(this,"http://exam-prep.example/agreement.htm");
                break;
            default:break;
        }
    }
}
