package unnamed;

/**
 * A request ready to run: enqueue runs it on the HTTP worker and hands the answer to the callback.
 */
public interface Call {
    void enqueue(Callback callback);
}
