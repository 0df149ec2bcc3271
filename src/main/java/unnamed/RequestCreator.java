package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image request being made: load(url) then into(target).
 */
public class RequestCreator {
    public final Picasso picasso;
    public final Request.Builder data;
    public boolean deferred;
    public Object tag;

    public Request createRequest(final long started) {
        return this.data.build();
    }

    /** Shows the image in the view (from memory at once, else when loaded), then runs callback if given. */
    public void into(final ImageView view, final Runnable callback) {
        Utils.checkMain();
        final Request request = createRequest(System.nanoTime());
        final String key = Utils.createKey(request);
        final ImageAction action = new ImageAction(this.picasso, view, request, 0, 0, null, key, this.tag, 0);
        action.callback = callback;
        final Bitmap cached = this.picasso.quickMemoryCacheCheck(key);
        if (cached != null) {
            this.picasso.cancelRequest(view);
            action.complete(cached);
        } else {
            this.picasso.enqueueAndSubmit(action);
        }
    }

    public RequestCreator(final Picasso picasso, final String uri) {
        this.picasso = picasso;
        this.data = new Request.Builder(uri);
    }
}
