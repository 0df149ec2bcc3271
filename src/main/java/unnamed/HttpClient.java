package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * The server calls. Every call is POST &lt;base&gt;/&lt;key&gt; (a full "http" URL is used as given)
 * with header User-Agent android and one form field d, the parameters as a JSON object. When the
 * system property "server" is set, every URL keeps its path and query and goes to that server.
 */
public class HttpClient {
    public static final String BASE = "https://api.quizapp.example/";
    public static final String FORM_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
    public static HttpClient httpClient;
    public final Client client = new Client(new OkHttpClient());

    public static synchronized HttpClient getInstance() {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        return httpClient;
    }

    public static HttpClient instance() {
        return getInstance();
    }

    /** The URL of a key or of a full URL, sent to the "server" setting when it is set. */
    public static String apiUrl(final String keyOrUrl) {
        final String url = keyOrUrl.startsWith("http") ? keyOrUrl : BASE + keyOrUrl;
        final String server = System.getProperty("server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        final int path = url.indexOf('/', url.indexOf("//") + 2);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server)
                + (path == -1 ? "/" : url.substring(path));
    }

    public static String encodeParams(final HashMap<String, Object> params) {
        return JsonUtil.codec.gson.toJson(params);
    }

    public void post(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> values = new ArrayList<>();
        names.add("d");
        values.add(HttpUrl.canonicalize(encodeParams(params), FORM_ENCODE_SET, false, false, true, true, null));
        final HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.header("User-Agent", "android");
        builder.url(keyOrUrl);
        builder.method("POST", new FormBody(names, values));
        this.client.newCall(builder.build()).enqueue(callback);
    }

    public void request(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        post(keyOrUrl, params, callback);
    }

    public void submit(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        post(keyOrUrl, params, callback);
    }

    public void send(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        post(keyOrUrl, params, callback);
    }

    public void get(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        post(keyOrUrl, params, callback);
    }

    public void fetch(final String keyOrUrl, final HashMap<String, Object> params, final Callback callback) {
        post(keyOrUrl, params, callback);
    }

    /** Stores data under key on the server: a multipart form POST to &lt;base&gt;/upload with key, token and file. */
    public void upload(final byte[] data, final String key, final String token, final Callback callback) {
        final RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("token", token)
                .addFormDataPart("file", key, RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .build();
        final okhttp3.Request request = new okhttp3.Request.Builder().url(apiUrl("upload"))
                .header("User-Agent", "android").post(body).build();
        new RealCall(this.client.client.newCall(request)).enqueue(callback);
    }

    /** The HTTP client that makes Calls of HttpRequests. */
    public static class Client {
        public final OkHttpClient client;

        public Call newCall(final HttpRequest request) {
            return new RealCall(this.client.newCall(request.request));
        }

        public Client(final OkHttpClient client) {
            this.client = client;
        }
    }
}
