/*
 * Drives the account screens and the feedback thread under Robolectric against TestSupport's
 * server, checking both the screen texts and the server's user record read through user(). Helpers
 * take started activities from the application shadow (next), open the edit screen for a tapped
 * profile row (edit), tap popup rows (choose), and play the WeChat round trip (installWeChat, then
 * answerWeChat). Most tests sign in with TestSupport.signInWithBank. The two WeChat tests either
 * log in through WeChat or bind it through the simulated WXEntryActivity. After an edit, tests
 * pause and resume the profile controller before reading the changed values.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.FeedbackItem;
import unnamed.StubServer;
import unnamed.TestSupport;

/** The profile (avatar, gender, nickname, password, phone, WeChat, logout) and the feedback thread. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static Intent next(Class<?> screen) {
        // The wait only peeks, so no intent is consumed before one exists. The first started
        // activity must then be exactly this screen, or the assertion fails.
        TestSupport.waitFor(screen.getSimpleName(), () -> app().peekNextStartedActivity() != null);
        final Intent intent = app().getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void toast(String text) {
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static StubServer.User user() {
        // The server's user record is looked up by the id the app holds after signing in, so
        // server-side changes are checked directly.
        return TestSupport.server().users.get(App.instance.getUserId());
    }

    static String newPhone() {
        // "136" followed by a random number 0 to 99999999 padded to eight digits gives 11 digits,
        // e.g. 42 becomes "13600000042". Random numbers make repeated runs unlikely to reuse a
        // phone that is already taken.
        return String.format("136%08d", new Random().nextInt(100000000));
    }

    static ActivityController<ProfileActivity> profile() {
        return Robolectric.buildActivity(ProfileActivity.class).setup();
    }

    static ProfileEditActivity edit(ProfileActivity profile, int row) {
        profile.findViewById(row).performClick();
        // The edit screen is built from the intent that the row click started, so the extras for
        // that row reach it.
        return Robolectric.buildActivity(ProfileEditActivity.class, next(ProfileEditActivity.class)).setup().get();
    }

    /** Taps a row of the popup that the profile shows. */
    static void choose(ProfileActivity profile, int position) {
        final ListView list = profile.popupWindow.getContentView().findViewById(R.id.c0);
        // The position doubles as the item id passed to the click.
        list.performItemClick(null, position, position);
    }

    static void installWeChat() {
        final PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers the auth request that the screen made: its WXEntryActivity runs, then the screen resumes. */
    static void answerWeChat(ActivityController<?> screen) {
        final Intent answer = app().getNextStartedActivity();
        // The auth request must have started an activity whose class ends in
        // .wxapi.WXEntryActivity; building it with that same intent runs the answer.
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        screen.pause().resume();
    }

    @Test
    public void profileShowsTheAccountAndKeepsTheGender() {
        // signInWithBank returns the signed-in phone, which the profile must show in de.
        final String phone = TestSupport.signInWithBank();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ei).performClick();
        main.findViewById(R.id.bv).performClick();
        // The two clicks on the home screen must start ProfileActivity, which is then built from
        // the started intent.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next(ProfileActivity.class)).setup().get();
        assertEquals("账号信息", text(profile, R.id.cj));
        assertEquals(user().nickname, text(profile, R.id.dj));
        assertEquals("保密", text(profile, R.id.e6));
        assertEquals(phone, text(profile, R.id.de));
        assertEquals("未绑定", text(profile, R.id.cq));
        // A phone account shows the bn row; the WeChat-only account in weChatAccountBindsAPhone
        // has it GONE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bn).getVisibility());

        // the gender that the popup gives is kept and shown
        profile.findViewById(R.id.br).performClick();
        // Position 2 of the popup gives "女", and choosing clears popupWindow.
        choose(profile, 2);
        assertNull(profile.popupWindow);
        assertEquals("女", text(profile, R.id.e6));
        // A newly created profile shows the same gender, so the choice was kept beyond this
        // screen.
        assertEquals("女", text(profile().get(), R.id.e6));
    }

    @Test
    public void avatarPhotoOrGalleryImageIsCroppedUploadedAndShown() throws Exception {
        TestSupport.signInWithBank();
        // Both permissions are granted up front, so the camera and gallery starts follow without a
        // permission request.
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        final ProfileActivity profile = profile().get();
        final Drawable before = profile.avatarView.getDrawable();
        final ShadowActivity shadow = shadowOf(profile);
        // a photo: the camera writes it through the file provider; the crop is cancelled
        profile.findViewById(R.id.b8).performClick();
        choose(profile, 0);
        final ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        final Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.beikaobaodian.jianli_8.fileprovider", photo.getScheme() + "://" + photo.getAuthority());
        // The test writes the file the camera would write: the URI's last segment named inside the
        // external cache dir.
        final File file = new File(profile.getExternalCacheDir(), photo.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        final ShadowActivity.IntentForResult photoCrop = shadow.getNextStartedActivityForResult();
        assertEquals(photo, photoCrop.intent.getData());
        shadow.receiveResult(photoCrop.intent, Activity.RESULT_CANCELED, null);
        // A cancelled crop must delete the photo file.
        assertFalse(file.exists());

        // an image of the gallery, cropped and uploaded
        profile.findViewById(R.id.b8).performClick();
        choose(profile, 1);
        assertNull(profile.popupWindow);
        final ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        final ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop asks for 100 pixels of output, matching the 100x100 bitmap returned below.
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));

        final Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Both must change: pref "a" gets the new avatar name and the view gets a different
        // drawable object than before.
        TestSupport.waitFor("the new avatar", () -> !AppUtils.getStringPref("a").isEmpty() && profile.avatarView.getDrawable() != before);
        assertEquals(user().avatar, AppUtils.getStringPref("a"));
        // The upload is stored under "a/" plus the user's avatar name plus ".jpg".
        assertTrue(TestSupport.server().uploads.containsKey("a/" + user().avatar + ".jpg"));
    }

    @Test
    public void nicknamePasswordAndPhoneAreCheckedAndChanged() {
        TestSupport.signInWithBank();
        final ActivityController<ProfileActivity> controller = profile();
        final ProfileActivity profile = controller.get();
        final ProfileEditActivity nickname = edit(profile, R.id.bj);
        // A single character is rejected by the 2-12 rule; three characters are accepted and saved
        // on the server.
        type(nickname, R.id.a8, "张");
        nickname.findViewById(R.id.j).performClick();
        toast("请填写正确的昵称（2-12字符之间）");
        type(nickname, R.id.a8, "张三丰");
        nickname.findViewById(R.id.j).performClick();
        TestSupport.waitFor("the nickname saved", nickname::isFinishing);
        assertEquals("张三丰", user().nickname);
        controller.pause().resume();
        // The profile shows the new nickname after the controller is paused and resumed.
        assertEquals("张三丰", text(profile, R.id.dj));

        final ProfileEditActivity password = edit(profile, R.id.bn);
        // The checks fire in this order: new password length ("abc" is under 6), then a8/a_
        // mismatch, then the old password checked on the server ("654321" is wrong). Each failure
        // keeps the screen open.
        type(password, R.id.a8, "123456");
        type(password, R.id.a9, "abc");
        type(password, R.id.a_, "abc");
        password.findViewById(R.id.j).performClick();
        toast("密码应为6-16位字符");
        type(password, R.id.a9, "abcdef");
        password.findViewById(R.id.j).performClick();
        toast("两次密码不相同");
        type(password, R.id.a_, "abcdef");
        type(password, R.id.a8, "654321");
        password.findViewById(R.id.j).performClick();
        toast("原密码错误");
        type(password, R.id.a8, "123456");
        password.findViewById(R.id.j).performClick();
        TestSupport.waitFor("the password saved", password::isFinishing);
        // The server stores makeSignature of the new password, and the same signature is saved in
        // pref "pwd".
        assertEquals(AppUtils.makeSignature("abcdef"), user().signature);
        assertEquals(user().signature, AppUtils.getStringPref("pwd"));

        final ProfileEditActivity edit = edit(profile, R.id.bh);
        // Seven digits fail the 11-digit length check before any code is sent.
        type(edit, R.id.a8, "1361234");
        edit.findViewById(R.id.t).performClick();
        toast("您输入的手机号长度不对，请输入正确的11位手机号码!");
        final String phone = newPhone();
        type(edit, R.id.a8, phone);
        edit.findViewById(R.id.t).performClick();
        // The send button is disabled as soon as the request starts.
        assertFalse(edit.sendCodeButton.isEnabled());
        // The code is entered only after the server has recorded it and the loading dialog has
        // closed.
        TestSupport.waitFor("the SMS code", () -> TestSupport.server().lastSmsCode(phone) != null && !edit.loadingDialog.isShowing());
        // The order of checks is: an empty code gets the fill-in toast, "x" gets the wrong-code
        // toast, and the real code saves the phone.
        edit.findViewById(R.id.j).performClick();
        toast("请填写正确的验证码");
        type(edit, R.id.a9, "x");
        edit.findViewById(R.id.j).performClick();
        toast("验证码错误");
        type(edit, R.id.a9, TestSupport.server().lastSmsCode(phone));
        edit.findViewById(R.id.j).performClick();
        TestSupport.waitFor("the phone saved", edit::isFinishing);
        assertEquals(phone, user().account);
        controller.pause().resume();
        assertEquals(phone, text(profile, R.id.de));
    }

    @Test
    public void weChatAccountBindsAPhone() {
        // Only the server is prepared here; the account comes from logging in through WeChat.
        TestSupport.server();
        installWeChat();
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The login buttons appear only after the splash has finished starting up, so the WeChat
        // button is clicked only once it is visible.
        TestSupport.waitFor("the login buttons", () -> splash.get().wechatLoginButton.getVisibility() == View.VISIBLE);
        splash.get().wechatLoginButton.performClick();
        answerWeChat(splash);
        // A WeChat login must land on CategoryActivity first.
        next(CategoryActivity.class);

        final ActivityController<ProfileActivity> controller = profile();
        final ProfileActivity profile = controller.get();
        assertEquals("未绑定", text(profile, R.id.de));
        assertEquals("已绑定", text(profile, R.id.cq));
        // A WeChat-only account shows no phone ("未绑定") and WeChat bound ("已绑定"), and hides the bn
        // row.
        assertEquals(View.GONE, profile.findViewById(R.id.bn).getVisibility());
        final ProfileEditActivity edit = edit(profile, R.id.bh);
        assertEquals("绑定手机号", text(edit, R.id.cj));
        final String phone = newPhone();
        type(edit, R.id.a8, phone);
        type(edit, R.id.a9, "12345");
        edit.findViewById(R.id.j).performClick();
        // Five characters are under the 6-16 rule, and the rejected field is cleared; "secret1"
        // has 7 characters and passes.
        toast("请输入6-16位新密码");
        assertEquals("", text(edit, R.id.a9));
        type(edit, R.id.a9, "secret1");
        edit.findViewById(R.id.j).performClick();
        TestSupport.waitFor("the phone bound", edit::isFinishing);
        assertEquals(phone, user().account);
        assertEquals(AppUtils.makeSignature("secret1"), user().signature);
        controller.pause().resume();
        assertEquals(phone, text(profile, R.id.de));
        // Once a phone is bound, the bn row shows again.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bn).getVisibility());
    }

    @Test
    public void weChatIsBoundToThePhoneAccount() {
        TestSupport.signInWithBank();
        installWeChat();
        // the start fetches the configuration (the WeChat app id) and signs in again
        Robolectric.buildActivity(SplashActivity.class).setup();
        // next fails unless MainActivity is the first screen started, so the sign-in must succeed
        // without other starts in between.
        next(MainActivity.class);
        final ActivityController<ProfileActivity> controller = profile();
        final ProfileActivity profile = controller.get();
        profile.findViewById(R.id.bw).performClick();
        answerWeChat(controller);
        // Binding stores the user's openid on the server and the same value in pref "pt".
        toast("绑定成功");
        assertEquals("已绑定", text(profile, R.id.cq));
        assertFalse(user().openid.isEmpty());
        assertEquals(user().openid, AppUtils.getStringPref("pt"));
    }

    @Test
    public void logoutReturnsToTheLoginButtons() {
        TestSupport.signInWithBank();
        final ProfileActivity profile = profile().get();
        profile.findViewById(R.id.ba).performClick();
        final Intent start = next(SplashActivity.class);
        // Logging out starts SplashActivity and finishes the profile.
        assertTrue(profile.isFinishing());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        TestSupport.waitFor("the login buttons", () -> splash.loginButton.getVisibility() == View.VISIBLE);
        // Once the login buttons show, nothing else has been started, so the splash does not sign
        // in again after logout.
        assertNull(app().peekNextStartedActivity());
    }

    @Test
    public void feedbackSendsTextAndAnImage() throws Exception {
        TestSupport.signInWithBank();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The thread has loaded once the loading dialog closes; a new account has no items.
        TestSupport.waitFor("the thread", () -> !feedback.loadingDialog.isShowing());
        assertEquals(0, feedback.adapter.getCount());
        feedback.findViewById(R.id.a0).performClick();
        assertEquals("意见反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.ad, "第3题答案有误");
        // After text is typed, a0 is visible; sending clears the input, adds one item and makes ar
        // visible.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.a0).getVisibility());
        feedback.findViewById(R.id.a0).performClick();
        TestSupport.waitFor("the text in the thread", () -> feedback.adapter.getCount() == 1);
        assertEquals("", text(feedback, R.id.ad));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ar).getVisibility());
        View row = feedback.adapter.getView(0, null, feedback.listView);
        assertEquals("第3题答案有误", ((TextView) row.findViewById(R.id.e3)).getText().toString());

        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback.findViewById(R.id.ar).performClick();
        final ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        final File image = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written so that decoding the picked file succeeds.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestSupport.waitFor("the image in the thread", () -> feedback.adapter.getCount() == 2);
        final FeedbackItem item = feedback.feedbackItems.get(1);
        assertEquals(1, item.kind);
        // An image item has kind 1, and its content is the key of the upload on the server.
        assertTrue(TestSupport.server().uploads.containsKey(item.content));
        row = feedback.adapter.getView(1, null, feedback.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ax).getVisibility());

        // the gallery finds no row for the picked image, or the file is no image: a message, nothing is sent
        final Uri unknown = Uri.parse("content://media/external/images/media/9");
        // The cursor has no row (moveToFirst is false), every column name resolves to index 0, and
        // close does nothing, so the path lookup finds nothing.
        shadowOf(feedback.getContentResolver()).setCursor(unknown, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public int getColumnIndex(final String column) {
                return 0;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(unknown));
        toast("无法获取图片路径");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("no image".getBytes());
        }
        // Turning off invalid image data makes decoding the text bytes fail, which gives the
        // image-not-found toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        toast("图片没找到");
        // Neither failed pick adds an item, so the thread still has two.
        assertEquals(2, feedback.adapter.getCount());
    }
}
