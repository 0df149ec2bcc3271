/*
 * Checks the splash screen's two outcomes: with the test server reachable it shows the login,
 * register and WeChat buttons, and each of the first two opens its screen; with nothing listening
 * it shows a retry area, and retry asks the server again.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beikaobaodian.jianli_8.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TestSupport;

/** The app starts: the splash screen asks for the config, then offers login and register, or retry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void serverBack() {
        // The second test points the server property at a closed port; restoring it after each
        // test keeps later tests in the same JVM from inheriting that address.
        TestSupport.server();
    }

    @Test
    public void splashLoadsConfigThenShowsLoginAndRegister() {
        // No @Before here, so each test sets its own server address.
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor("the login button", () -> splash.loginButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.g).getVisibility());
        assertEquals(View.INVISIBLE, splash.progressBar.getVisibility());
        // the seed config sets flag bit 4: WeChat login is offered
        assertEquals(View.VISIBLE, splash.wechatLoginButton.getVisibility());

        splash.findViewById(R.id.f).performClick();
        // These starts follow a click directly, with no server call, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.g).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsRetryAndRetryAsksAgain() throws Exception {
        // Binding to port 0 gets a free port; closing the socket at the end of the block leaves
        // that port with no listener, so the splash's request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor("the retry area", () -> splash.buttonLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.loadingLayout.getVisibility());

        // The real server is back before retry, so the retry can succeed.
        TestSupport.server();
        splash.findViewById(R.id.z).performClick();
        // The click swaps back to the loading layout at once, before any answer arrives.
        assertEquals(View.VISIBLE, splash.loadingLayout.getVisibility());
        assertEquals(View.GONE, splash.buttonLayout.getVisibility());
        TestSupport.waitFor("the login button after retry", () -> splash.loginButton.getVisibility() == View.VISIBLE);
    }
}
