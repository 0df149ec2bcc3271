package unnamed;

import android.os.Looper;

/**
 * Image loading checks and keys.
 */
public class Utils {

    public static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    /** The memory cache key of a request: its URL. */
    public static String createKey(final Request request) {
        return request.uri;
    }
}
