package unnamed;

/**
 * A Callback whose subclasses take the answer in onResponse.
 */
public abstract class ResponseCallback extends Callback {
}
