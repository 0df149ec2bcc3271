package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.beikaobaodian.jianli_8.R;

import edu.CategoryActivity;
import edu.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server replacement, waiting for answers that arrive on worker threads, signing in. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** The server replacement, started once on a free port of 127.0.0.1; the app's requests go to it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until {@code cond} holds (HTTP answers are posted to it from worker threads). */
    public static void waitFor(final String what, final BooleanSupplier cond) {
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Leaves the app signed in as a fresh user with the seed bank downloaded (tables n and t filled, prefs set as
     * after a real sign-in): the state that the home screen needs. Returns the user's phone number.
     */
    public static String signInWithBank() {
        server();
        final String phone = String.format("139%08d", new java.util.Random().nextInt(100000000));
        // register: RegisterCallback saves the sign-in and, with no bank chosen yet, opens the bank list
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.af)).setText(phone);
        final EditText password = (EditText) register.findViewById(R.id.ae);
        password.setText("123456");
        shadowOf(register).setCurrentFocus(password);
        register.findViewById(R.id.g).performClick();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("the bank list after registering", () -> app.peekNextStartedActivity() != null);
        final CategoryActivity banks = Robolectric.buildActivity(CategoryActivity.class, app.getNextStartedActivity()).setup().get();
        waitFor("the bank list", () -> banks.listView.getAdapter() != null);
        // choose the first bank: the download writes tables n and t and c.tv, then the home screen opens
        for (int i = 0; i < banks.categories.size(); i++) {
            if (banks.categories.get(i).c > 0) {
                banks.onItemClick(banks.categories.get(i), i);
                break;
            }
        }
        waitFor("the bank download", () -> app.peekNextStartedActivity() != null);
        app.getNextStartedActivity();
        return phone;
    }
}
