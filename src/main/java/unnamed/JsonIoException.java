package unnamed;

/**
 * A JSON text could not be written or read.
 */
public class JsonIoException extends RuntimeException {
    public JsonIoException(final Throwable cause) {
        super(cause);
    }
}
