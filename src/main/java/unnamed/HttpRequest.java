/*
 * The builder fills an okhttp3.Request.Builder step by step, and build wraps the result; each
 * setter returns the builder, so the calls chain.
 */
package unnamed;

/**
 * A request (over okhttp3.Request). Its URL goes through HttpClient.apiUrl, so the "server"
 * setting applies to it.
 */
public class HttpRequest {
    public final okhttp3.Request request;

    public HttpRequest(final okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        public final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder header(final String name, final String value) {
            this.builder.header(name, value);
            return this;
        }

        public Builder url(final String url) {
            // A key such as "login" becomes the base URL plus the key, while a full http URL is
            // kept; either moves to the "server" property's host when that is set.
            this.builder.url(HttpClient.apiUrl(url));
            return this;
        }

        public Builder method(final String method, final FormBody body) {
            this.builder.method(method, body.body);
            return this;
        }

        /**
         * url must have been called first, since the okhttp3 builder throws when no URL is set.
         */
        public HttpRequest build() {
            return new HttpRequest(this.builder.build());
        }
    }
}
