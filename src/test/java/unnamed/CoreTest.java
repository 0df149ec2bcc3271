/*
 * Checks that the server property sets every API URL's base: unset, a bare key gets the default
 * host; set, a key or a full URL keeps its path and query under the property's base, as does a
 * built request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The `server` setting that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void theServerSettingTakesEveryUrlWithItsPath() {
        // The property is process-wide, so its old value is restored afterwards, even when an
        // assertion fails.
        final String old = System.getProperty("server");
        try {
            System.clearProperty("server");
            assertEquals("https://api.quizapp.example/2af72f100c356273", HttpClient.apiUrl("2af72f100c356273"));
            System.setProperty("server", "http://127.0.0.1:8080");
            assertEquals("http://127.0.0.1:8080/2af72f100c356273", HttpClient.apiUrl("2af72f100c356273"));
            assertEquals("http://127.0.0.1:8080/a/a/7.jpg?v=2", HttpClient.apiUrl("http://a.studyhub.example/a/a/7.jpg?v=2"));
            assertEquals("http://127.0.0.1:8080/ee337ff6e89cd6be", new HttpRequest.Builder()
                    .url("https://api.quizapp.example/ee337ff6e89cd6be").build().request.url().toString());
        } finally {
            if (old == null) {
                System.clearProperty("server");
            } else {
                System.setProperty("server", old);
            }
        }
    }
}
