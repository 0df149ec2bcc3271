package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.util.HashMap;

/**
 * The image loader: fetches images through HttpClient (so the "server" setting applies), decodes
 * them, keeps them in a memory cache and shows them on the main thread. The pending loads are held
 * by target, which keeps the targets alive until their image arrives.
 */
public class Picasso {
    public static Picasso picasso;
    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(final String key, final Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    public final HashMap<Object, ImageAction> targets = new HashMap<>();

    public static synchronized Picasso get() {
        if (picasso == null) {
            picasso = new Picasso();
        }
        return picasso;
    }

    public RequestCreator load(final String url) {
        return new RequestCreator(this, url);
    }

    public Bitmap quickMemoryCacheCheck(final String key) {
        return this.cache.get(key);
    }

    public void cancelRequest(final Object target) {
        this.targets.remove(target);
    }

    /** Main thread: replaces the target's pending load by this one and fetches the image. */
    public void enqueueAndSubmit(final ImageAction action) {
        this.targets.put(action.target, action);
        final HttpRequest request = new HttpRequest.Builder().url(action.request.uri).build();
        HttpClient.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (targets.get(action.target) == action) {
                    targets.remove(action.target);
                }
            }

            @Override
            public void onRaw(final Call call, final okhttp3.Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                final byte[] bytes = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new IOException("not an image");
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(action.key, bitmap);
                        if (targets.get(action.target) == action) {
                            targets.remove(action.target);
                            action.complete(bitmap);
                        }
                    }
                });
            }
        });
    }
}
