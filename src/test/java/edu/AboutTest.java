/*
 * Robolectric tests for the About screen and the splash screen, run against the stub server from
 * TestSupport. They cover the version check that compares the server's latest version with the
 * app's own, the update dialog that downloads an APK and hands it to the package installer, the
 * help, other-apps and feedback rows, and the share popup. Each test signs in first. Tests that
 * raise the server's latest version depend on the @After hook to put it back to 232, the value at
 * which the app counts as up to date.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.StubServer;
import unnamed.TestSupport;

/** About, the version check, the update download and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Stub server; the tests set its latest version number to steer which result the version check
     * shows.
     */
    private StubServer server;

    /**
     * Runs before each test, so every screen is built for a signed-in user with the bank from
     * TestSupport.signInWithBank.
     */
    @Before
    public void signIn() {
        server = TestSupport.server();
        TestSupport.signInWithBank();
    }

    @After
    public void restoreVersion() {
        // 232 matches the app's own version, which the title shows as 2.3.2, so the next test
        // again sees the up-to-date text rather than an update offer.
        server.setLatestVersion(232);
    }

    /**
     * The version check ends asynchronously, so this blocks until it has put any text into
     * mVersionText; the assertions read that text.
     */
    private static AboutActivity openAbout() {
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestSupport.waitFor("the version check", () -> about.mVersionText.getText().length() > 0);
        return about;
    }

    @Test
    public void newerVersionDownloadsAndGoesToTheInstaller() {
        // The server's 240 is shown as 2.4.0, which is newer than 2.3.2, so the version line turns
        // into an update offer.
        server.setLatestVersion(240);
        final AboutActivity about = openAbout();
        assertEquals("有新版本2.4.0可用，点击更新", about.mVersionText.getText().toString());

        // Tapping the version row opens the update dialog, and its a1 button starts the download,
        // which makes the progress bar c3 visible.
        about.findViewById(R.id.bu).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        final ProgressBar progress = dialog.findViewById(R.id.c3);
        dialog.findViewById(R.id.a1).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The download ends by queuing the installer start with the APK MIME type, so waiting for
        // any started activity also means progress reached 100 and the dialog closed.
        TestSupport.waitFor("the installer", () -> shadowOf(about).peekNextStartedActivity() != null);
        final Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, progress.getProgress());
        assertTrue(!dialog.isShowing());
        // The APK is written as update.apk in the app's external files directory, and its length
        // must equal the 262144 bytes served by the stub.
        final File apk = new File(about.getExternalFilesDir(null), "update.apk");
        assertEquals(262144, apk.length());
    }

    @Test
    public void splashOffersTheUpdateToo() {
        server.setLatestVersion(240);
        // SplashActivity runs its own version check; the wait ends once the latest dialog holds
        // the a1 button, meaning the update dialog has been built.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.a1) != null);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.ek)).getText().toString().startsWith("最新版本：2.4.0"));
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.eb)).getText().toString());
    }

    @Test
    public void upToDateAndRowsOpenHelpOtherAppsAndContact() {
        final AboutActivity about = openAbout();
        assertTrue(((TextView) about.findViewById(R.id.about_title)).getText().toString().endsWith(" 2.3.2"));
        assertEquals("已是最新版本", about.mVersionText.getText().toString());
        // Without a newer version, tapping the version row must not open a dialog, so the latest
        // dialog is still the same object as before the tap.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.bu).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // The help row opens WwwActivity with the page address in extra u; the title the web view
        // reports is then replaced by the fixed help title.
        about.findViewById(R.id.bd).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WwwActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://studyguide.example/help.htm", next.getStringExtra("u"));
        final WwwActivity help = Robolectric.buildActivity(WwwActivity.class, next).setup().get();
        shadowOf(help.wv).getWebChromeClient().onReceivedTitle(help.wv, "Help");
        assertEquals("软件帮助", help.titleView.getText().toString());

        // The other-apps row opens CategoryActivity with extra t set to 2.
        about.findViewById(R.id.bm).performClick();
        next = shadowOf(about).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("t", 0));

        about.findViewById(R.id.cl).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharePopupHandsChannelsToWeChatAndQq() {
        final AboutActivity about = openAbout();
        // The share button shows the popup and dims the window to alpha 0.5; choosing a channel
        // closes it and restores alpha 1.
        about.findViewById(R.id.e7).performClick();
        assertTrue(about.mPopupWindow.isShowing());
        assertEquals(0.5f, about.getWindow().getAttributes().alpha, 0f);
        // No app for the first channel is installed in the Robolectric package manager, so the tap
        // only shows the install-first toast.
        about.mPopupWindow.getContentView().findViewById(R.id.aj).performClick();
        assertEquals("请先安装微信后分享", ShadowToast.getTextOfLatestToast());
        assertTrue(!about.mPopupWindow.isShowing());
        assertEquals(1f, about.getWindow().getAttributes().alpha, 0f);

        // Registering a package under this name makes the second channel's target present, so its
        // share intent is aimed at that package, with cflag 1 and the share page in the url query.
        final PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Tapping the title opens the share popup again.
        about.findViewById(R.id.about_title).performClick();
        about.mPopupWindow.getContentView().findViewById(R.id.dw).performClick();
        final Intent share = shadowOf(about).getNextStartedActivity();
        assertNotNull(share);
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("1", share.getData().getQueryParameter("cflag"));
        assertEquals("http://studyguide.example/share/8.htm", share.getData().getQueryParameter("url"));
    }
}
