package jp.co.cyberagent.base.async;

/**
 * Base type of the failures an {@link Async} carries.
 */
public class AsyncException extends Exception {
    public AsyncException() {
        super();
    }

    public AsyncException(String message) {
        super(message);
    }

    public AsyncException(Throwable cause) {
        super(cause);
    }

    public AsyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
