/*
 * Wraps an image URL. Builder holds the URL, and build makes a Request from it; resourceId stays 0
 * and is not passed on.
 */
package unnamed;

/**
 * An image to load: its URL.
 */
public class Request {
    public final String uri;

    public Request(final String uri) {
        this.uri = uri;
    }

    public static class Builder {
        public final String uri;
        public final int resourceId = 0;

        public Request build() {
            return new Request(this.uri);
        }

        public Builder(final String uri) {
            this.uri = uri;
        }
    }
}
