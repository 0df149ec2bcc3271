package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * The answer of a request. onSuccess/onResponse and onFailure run on the main thread. onRaw runs on
 * the HTTP worker thread: by default it reads the body as text and posts onSuccess; an answer other
 * than 2xx, or an IOException, posts onFailure.
 */
public abstract class Callback {

    public abstract void onFailure(Call call, IOException e);

    public void onSuccess(final String body) {
        onResponse(body);
    }

    public void onResponse(final String body) {
    }

    public void onRaw(final Call call, final okhttp3.Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        final String body = response.body().string();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess(body);
            }
        });
    }

    public void postFailure(final Call call, final IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }
}
