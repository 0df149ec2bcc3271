/*
 * Runs Start through JUnit outside surefire and prints each failure's header and trace; an
 * optional first argument sets the screenshot folder that Start reads.
 */
package unnamed;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry point: runs {@link Start} under Robolectric outside surefire. */
public final class StartMain {
    private StartMain() {
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("screenshot.dir", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start OK" : "start FAILED");
        // Exit code 1 also when no test ran, so an empty run is not reported as success.
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }
}
