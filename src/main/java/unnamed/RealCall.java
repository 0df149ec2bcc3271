package unnamed;

import java.io.IOException;

/**
 * A Call over an OkHttp call. The answer goes to Callback.onRaw on the worker thread (the response
 * is closed when it returns); a failure is posted to onFailure on the main thread.
 */
public class RealCall implements Call {
    public final okhttp3.Call call;

    @Override
    public void enqueue(final Callback callback) {
        this.call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final okhttp3.Call okCall, final IOException e) {
                callback.postFailure(RealCall.this, e);
            }

            @Override
            public void onResponse(final okhttp3.Call okCall, final okhttp3.Response response) {
                try {
                    callback.onRaw(RealCall.this, response);
                } catch (IOException e) {
                    callback.postFailure(RealCall.this, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public RealCall(final okhttp3.Call call) {
        this.call = call;
    }
}
