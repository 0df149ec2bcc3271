/*
 * Registers a new account from an account string and a password, which launchRegister can prefill
 * through the "u" and "p" extras. The register click checks that both fields are filled, that the
 * password has 6 to 16 characters, and that the account is a valid email when it contains "@" or
 * otherwise an 11-digit phone number, and it shows only the first failure as a toast. When all
 * checks pass it hides the keyboard, shows the loading dialog and posts the account, the signed
 * password and device details, handing the result to RegisterCallback with the account and the
 * signed password. Other clicks switch the password between shown and hidden, return to login or
 * open the agreement page.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.HttpClient;
import unnamed.MessageDialog;
import unnamed.RegisterCallback;
import unnamed.StringUtil;

/**
 * 注册新账号
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public EditText accountInput; // 账号输入框
    public EditText passwordInput; // 密码输入框
    public ImageButton togglePasswordButton;
    /**
     * Shown when a register request starts and dismissed in onDestroy.
     */
    public MessageDialog loadingDialog;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);
        loadingDialog = MessageDialog.newInstance(this);
        showTitle("注册账号");

        togglePasswordButton = (ImageButton) findViewById(R.id.e);
        accountInput = (EditText) findViewById(R.id.af);
        passwordInput = (EditText) findViewById(R.id.ae);

        Intent intent = getIntent();
        String phone = intent.getStringExtra("u");
        String password = intent.getStringExtra("p");
        // Missing or empty extras leave the fields as the layout defines them.
        if (!TextUtils.isEmpty(phone)) accountInput.setText(phone);
        if (!TextUtils.isEmpty(password)) passwordInput.setText(password);

        TextView linkView = (TextView) findViewById(R.id.cl);
        linkView.setText(AppUtils.createAgreementText(false, this));
        // LinkMovementMethod is what lets the link spans in the agreement text respond to taps.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        togglePasswordButton.setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);
        findViewById(R.id.db).setOnClickListener(this);
    }

    /**
     * 跳转注册界面并填入账号密码
     * @param context 上下文
     * @param phone 账号
     * @param password 密码
     */
    public static void launchRegister(Context context, String phone, String password) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // Extras are added only for non-null values; onCreate also skips empty strings.
        if (phone!=null) intent.putExtra("u", phone);
        if (password!=null) intent.putExtra("p", password);
        context.startActivity(intent);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ci:
            onBackPressed();
            break;
        case R.id.e: {
            // 切换密码明文显示
            if(passwordInput.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT)) {
                togglePasswordButton.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                togglePasswordButton.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
            // Puts the cursor after the last character, for example at index 8 for an 8-character
            // password, after the input type changes.
            passwordInput.setSelection(passwordInput.getText().toString().length());
            break;
        }
        case R.id.g: {
            // 点击注册
            String phone = StringUtil.getText(accountInput);
            String password = StringUtil.getText(passwordInput);
            String errorString = null;
            if (TextUtils.isEmpty(phone)) {
                errorString = "请输入手机号!";
            } else if (TextUtils.isEmpty(password)) {
                errorString = "请输入密码!";
            } else if (password.length()>16||password.length()<6) {
                errorString = "密码长度为6-16位数!";
            } else {
                if(phone.contains("@")) {
                    if(!Patterns.EMAIL_ADDRESS.matcher(phone).matches()) {
                        errorString = "您输入的邮箱格式不正确，请重新检查输入!";
                    }
                } else {
                    if(phone.length()!=11) {
                        errorString = "您输入的手机号长度不对，请输入正确的11位手机号码!";
                    } else if (!AppUtils.isPhoneNumber(phone)) {
                        errorString = "您输入的手机号码格式不正确，请重新检查输入!";
                    }
                }
            }
            if (errorString!=null) {
                AppUtils.showToast(this, errorString);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                loadingDialog.show();

                // Only the signed password leaves this method, both in the request and to the
                // callback.
                String p1md5 = AppUtils.makeSignature(password);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("n", phone);
                params.put("w", p1md5);
                params.put("c", App.instance.getChannel());
                // Device model, SDK level and release string are sent with the channel; the fixed
                // 232 is sent as given.
                params.put("x", AppUtils.getColumnCount());
                params.put("m", Build.MODEL);
                params.put("v", 232);
                params.put("s", Build.VERSION.SDK_INT);
                params.put("ov", Build.VERSION.RELEASE);
                HttpClient.getInstance().post("9de4a97425678c5b", params, new RegisterCallback(this, phone, p1md5));
            }
            break;
        }
        case R.id.db:
            // 返回登录
            LoginActivity.start(this);
            // Finishing here keeps this screen from staying behind the login screen.
            finish();
            break;
        case R.id.cl:
            WwwActivity.start(this, "http://www.app-site.example/agreement.htm");
        }
    }

    @Override public void onDestroy() {
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }
}
