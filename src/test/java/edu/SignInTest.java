/*
 * Drives the sign-in screens end to end under Robolectric against the test server set up by
 * TestSupport.server(): splash, registration, password login, auto-login, password reset, WeChat
 * login, agreement links and picking a question bank. A click on one activity queues an intent;
 * next() waits for that intent, checks its target class and returns it, and the test builds the
 * following activity from it. Steps share state through the app's shared preferences and its
 * database, which query() reads directly. Many checks wait with TestSupport.waitFor because server
 * answers arrive after the click returns.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.DbHelper;
import unnamed.TestSupport;

/** Sign-in and banks, each from the app's start on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void server() {
        // Runs before every test so each one talks to the test server; the same call returns that
        // server, which forgotPasswordSetsANewOne uses to read the SMS code.
        TestSupport.server();
    }

    static ShadowApplication app() {
        // The application's shadow holds the queue of activities the app has asked to start, which
        // next() and the tests inspect.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static Intent next(Class<?> screen) {
        // Waiting is needed because many starts follow an asynchronous server answer; peek leaves
        // the queue untouched so the wait has no side effect.
        TestSupport.waitFor(screen.getSimpleName(), () -> app().peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so each next() call takes exactly one start
        // off the queue and a later call sees the one after it.
        Intent intent = app().getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        // The cast fails unless the id names an EditText in this activity.
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText(text);
        // the field the user typed in has the focus
        shadowOf(activity).setCurrentFocus(edit);
    }

    static String newPhone() {
        // Prefix 137 plus eight zero-padded digits gives an 11-digit number; for example nextInt
        // returning 42 yields 13700000042. Randomness keeps repeated runs from hitting an existing
        // account most of the time, though a collision is possible.
        return String.format("137%08d", new Random().nextInt(100000000));
    }

    static ActivityController<SplashActivity> splash() {
        // setup() runs the activity through create, start and resume.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Visibility 0 is View.VISIBLE. The wait ends either when the splash offers its buttons or
        // when it has already started another screen, as it does with a saved sign-in.
        TestSupport.waitFor("the splash screen", () -> controller.get().loginButton.getVisibility() == 0
                || app().peekNextStartedActivity() != null);
        return controller;
    }

    /** Splash -> register -> the bank list; returns the bank list's intent. */
    static Intent register(String phone) {
        // R.id.g on the splash is the register button, as StartTest also checks.
        splash().get().findViewById(R.id.g).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        type(register, R.id.af, phone);
        // Six characters, inside the length range the register screen accepts.
        type(register, R.id.ae, "abc123");
        register.findViewById(R.id.g).performClick();
        return next(CategoryActivity.class);
    }

    static void clickAgreement(Activity activity) {
        TextView text = (TextView) activity.findViewById(R.id.cl);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    static String query(String sql) {
        // Uses the app's own DbHelper singleton, so it sees exactly what the app wrote.
        Cursor cursor = DbHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        // Returns the first column of the first row as a string, or null when the query yields no
        // rows.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void registerOpensTheBankList() {
        String phone = newPhone();
        splash().get().findViewById(R.id.g).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        type(register, R.id.af, phone);
        // Three characters fail the length check locally, before any request.
        type(register, R.id.ae, "abc");
        register.findViewById(R.id.g).performClick();
        assertEquals("密码长度为6-16位数!", ShadowToast.getTextOfLatestToast());
        // The loading dialog stays closed, showing the short password never reached the server.
        assertFalse(register.loadingDialog.isShowing());

        type(register, R.id.ae, "abc123");
        register.findViewById(R.id.g).performClick();
        // The bank list is opened with extra t set to 0 after a registration.
        assertEquals(0, next(CategoryActivity.class).getIntExtra("t", -1));
        SharedPreferences prefs = AppUtils.getPrefs();
        assertEquals(phone, prefs.getString("usr", null));
        // A positive value under i is stored once the server has accepted the account.
        assertTrue(prefs.getInt("i", -1) > 0);
        // the account exists on the server: the same number cannot register again
        register.findViewById(R.id.g).performClick();
        TestSupport.waitFor("the server's refusal", () -> "该账号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginSignsIn() {
        String phone = TestSupport.signInWithBank();
        // Removing i and pwd stops the splash from signing in on its own, so it shows the login
        // and register buttons.
        AppUtils.getPrefs().edit().remove("i").remove("pwd").commit();
        splash().get().findViewById(R.id.f).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        // Both fields are still empty, so the local check rejects the phone first.
        login.findViewById(R.id.f).performClick();
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.af, phone);
        type(login, R.id.ae, "wrong1");
        login.findViewById(R.id.f).performClick();
        TestSupport.waitFor("the server's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password opens no screen.
        assertNull(app().peekNextStartedActivity());

        // a number with no account: registration opens with it filled in
        String stranger = newPhone();
        type(login, R.id.af, stranger);
        login.findViewById(R.id.f).performClick();
        assertEquals(stranger, next(RegisterActivity.class).getStringExtra("u"));

        type(login, R.id.af, phone);
        type(login, R.id.ae, "123456");
        // With no focus set, the login still proceeds.
        shadowOf(login).setCurrentFocus(null);          // no field holds the focus
        login.findViewById(R.id.f).performClick();
        next(MainActivity.class);
        assertEquals(phone, AppUtils.getPrefs().getString("usr", null));
        // The stored password is the result of AppUtils.makeSignature, not the plain text.
        assertEquals(AppUtils.makeSignature("123456"), AppUtils.getPrefs().getString("pwd", null));
    }

    @Test
    public void autoLoginOpensTheHomeScreen() {
        // Leaves a signed-in account with a bank in the preferences, so the splash goes straight
        // to the home screen.
        TestSupport.signInWithBank();
        splash();
        next(MainActivity.class);

        // a saved sign-in that the server rejects leads back to the login buttons
        AppUtils.getPrefs().edit().putString("pwd", "stale").commit();
        SplashActivity splash = splash().get();
        // 0 is View.VISIBLE: the buttons are offered and no screen has been started.
        assertEquals(0, splash.loginButton.getVisibility());
        assertNull(app().peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        String phone = TestSupport.signInWithBank();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // Dropping the first digit leaves 10 digits, which fails the local format check before any
        // request.
        type(find, R.id.af, phone.substring(1));
        find.findViewById(R.id.d).performClick();
        assertEquals("请输入合法的11位手机号", ShadowToast.getTextOfLatestToast());

        // the server refuses a number with no account: the button can be used again
        type(find, R.id.af, newPhone());
        find.findViewById(R.id.d).performClick();
        // The send-code button is disabled as soon as the request goes out and only comes back on
        // once the answer arrives.
        assertFalse(find.sendCodeButton.isEnabled());
        TestSupport.waitFor("the refusal", () -> find.sendCodeButton.isEnabled());
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());

        type(find, R.id.af, phone);
        find.findViewById(R.id.d).performClick();
        TestSupport.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the test server, which records the last code sent to each number.
        type(find, R.id.ab, TestSupport.server().lastSmsCode(phone));
        type(find, R.id.ae, "654321");
        // R.id.h submits the code with the new password.
        find.findViewById(R.id.h).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        // On success the reset screen finishes and opens the login screen with the phone and the
        // new password already filled in.
        assertTrue(find.isFinishing());
        assertEquals(phone, login.phoneInput.getText().toString());
        assertEquals("654321", login.passwordInput.getText().toString());
        shadowOf(login).setCurrentFocus(login.passwordInput);
        login.findViewById(R.id.f).performClick();
        next(MainActivity.class);
    }

    @Test
    public void wechatLoginSignsInANewUser() {
        ActivityController<SplashActivity> controller = splash();
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.i).performClick();
        // With WeChat absent, the click only shows a toast and starts nothing.
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(app().peekNextStartedActivity());

        ProfileTest.installWeChat();
        // without an app id the helper app signs in; backing out of it closes the loading dialog
        String appId = App.instance.wxAppId;
        App.instance.wxAppId = null;
        PackageInfo helper = new PackageInfo();
        // Installing a package under this name makes the app use it as the sign-in helper.
        helper.packageName = "com.beikaobaodian.main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(helper);
        splash.findViewById(R.id.i).performClick();
        assertTrue(splash.loadingDialog.isShowing());
        // Feeding a cancelled result back to the splash is what closes its loading dialog.
        shadowOf(splash).receiveResult(app().getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(splash.loadingDialog.isShowing());

        // Restoring the app id makes the click go to WeChat itself rather than the helper.
        App.instance.wxAppId = appId;
        splash.findViewById(R.id.i).performClick();
        Intent answer = app().getNextStartedActivity();
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        // Building the entry screen from that intent processes the answer and finishes at once,
        // leaving resultCode at 0.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(0, WXEntryActivity.resultCode);

        // The splash handles the WeChat answer when it resumes, so a pause and resume is needed;
        // afterwards resultCode holds -9527 and the bank list has been opened.
        controller.pause().resume();
        assertEquals(-9527, WXEntryActivity.resultCode);
        next(CategoryActivity.class);
        // After a WeChat sign-in the preference t is 2, the same value the next test writes to
        // mark a stored WeChat sign-in.
        assertEquals(2, AppUtils.getPrefs().getInt("t", 0));
        assertTrue(App.instance.getUserId() > 0);
    }

    @Test
    public void aStoredWeChatSignInIsRenewedThroughWeChat() {
        TestSupport.signInWithBank();
        // t 2 with iw set marks the stored sign-in as one made through WeChat.
        AppUtils.getPrefs().edit().putInt("t", 2).putString("iw", "1").commit();
        ProfileTest.installWeChat();
        ProfileTest.answerWeChat(splash());
        next(MainActivity.class);
        // After renewal through WeChat the iw flag is removed.
        assertNull(AppUtils.getPrefs().getString("iw", null));
    }

    @Test
    public void agreementLinksOpenThePage() {
        SplashActivity splash = splash().get();
        clickAgreement(splash);
        // The splash's agreement link opens WwwActivity with the page address in extra u.
        Intent page = next(WwwActivity.class);
        assertEquals("http://exam-portal.example/agreement.htm", page.getStringExtra("u"));
        WwwActivity www = Robolectric.buildActivity(WwwActivity.class, page).setup().get();
        // The web screen loads exactly the address it was given.
        assertEquals("http://exam-portal.example/agreement.htm", shadowOf(www.wv).getLastLoadedUrl());

        // The login and register screens each link to a different agreement address.
        clickAgreement(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals("http://exam-prep.example/agreement.htm", next(WwwActivity.class).getStringExtra("u"));
        clickAgreement(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        assertEquals("http://www.app-site.example/agreement.htm", next(WwwActivity.class).getStringExtra("u"));
    }

    @Test
    public void chooseAndDownloadABank() {
        // Registers a new number and builds the bank list from the intent that registration
        // produced.
        CategoryActivity banks = Robolectric.buildActivity(CategoryActivity.class, register(newPhone())).setup().get();
        TestSupport.waitFor("the bank list", () -> banks.listView.getAdapter() != null);
        ListView list = banks.listView;
        assertEquals(1, list.getAdapter().getCount());
        // The list starts with one row; clicking it expands it to two.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the second row, a bank, starts its download behind a dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        // The home screen opens only after the download, and by then the dialog is closed and the
        // bank list has finished.
        next(MainActivity.class);
        assertFalse(download.isShowing());
        assertTrue(banks.isFinishing());
        // The downloaded data is in the database: c holds 3 under i 'tv', n has level-0 rows and t
        // has questions.
        assertEquals("3", query("select d from c where i='tv'"));
        assertTrue(Integer.parseInt(query("select count(1) from n where l=0")) > 0);
        assertTrue(Integer.parseInt(query("select count(1) from t")) > 0);
        // 102 is the id of the bank just chosen.
        assertEquals(102, App.instance.getCategoryId());

        // the same bank again, from the profile tab: the version is equal, so no download
        CategoryActivity.launch(banks, 1);
        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class, next(CategoryActivity.class)).setup().get();
        TestSupport.waitFor("the bank list", () -> again.listView.getAdapter() != null);
        // onItemClick is called directly with the bank row, skipping the tap.
        again.onItemClick(again.categories.get(1), 1);
        next(MainActivity.class);
        // The latest dialog is still the earlier one: no new download dialog was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == download);

        // mode 2 and the share icon open the bank's share page
        CategoryActivity.launch(banks, 2);
        CategoryActivity other = Robolectric.buildActivity(CategoryActivity.class, next(CategoryActivity.class)).setup().get();
        TestSupport.waitFor("the bank list", () -> other.listView.getAdapter() != null);
        other.onItemClick(other.categories.get(1), 1);
        // The share page is opened as a plain view intent carrying the address as its data.
        assertEquals("http://questionbank.example/share/102.htm", app().getNextStartedActivity().getDataString());
        // Expands the first row, then clicks the share icon R.id.aq on the bank row.
        other.listView.performItemClick(other.listView.getAdapter().getView(0, null, other.listView), 0, 0);
        other.listView.getAdapter().getView(1, null, other.listView).findViewById(R.id.aq).performClick();
        assertEquals("http://questionbank.example/share/102.htm", app().getNextStartedActivity().getDataString());
    }
}
