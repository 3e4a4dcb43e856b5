/*
 * Lets one thread block until another thread hands over an Either, with a time limit. setResult
 * stores the value and releases a one-count latch. awaitResult waits on that latch and then reads
 * the stored value under the same lock. A timeout, an interrupt or a null stored value each come
 * back as a left holding an AsyncException instead of throwing.
 */
package jp.co.cyberagent.base.async.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.util.BLog;

public class ResultFuture<V> {

    private static final String TAG = "ResultFuture";

    private static final int DEFAULT_TIMEOUT_MS = 5000;

    private final int timeoutMillis;

    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Errors are widened to AsyncException here, so awaitResult has one fixed type whatever E was
     * given to setResult.
     */
    private volatile Either<V, AsyncException> result;

    /**
     * Set only by setResult; it tells a real wake-up apart from a latch wait that simply ran out
     * of time.
     */
    private volatile boolean completed;

    public ResultFuture() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public ResultFuture(final int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @NonNull
    public Either<V, AsyncException> awaitResult() {
        try {
            // The boolean result is ignored, and completed is checked below instead.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            return Either.left(new AsyncException("CountDownLatch await failed", e));
        }

        // If the latch was released but setResult still holds the lock, this waits until both
        // fields are written.
        synchronized (this) {
            if (!completed) {
                BLog.w(TAG, "Invocation timeout");
                final AsyncException exception = new AsyncException("Invocation timeout");
                return Either.left(exception);
            } else {
                if (result == null) {
                    BLog.w(TAG, "Value is null");
                    final AsyncException exception = new AsyncException("Value is null");
                    return Either.left(exception);
                } else {
                    return result;
                }
            }
        }
    }

    /**
     * Releasing the latch before the fields are written is harmless, because the waiter reads them
     * only after taking this same lock. A second call leaves the latch at zero and replaces the
     * stored result.
     */
    public <E extends AsyncException> void setResult(@NonNull final Either<V, E> either) {
        synchronized (this) {
            latch.countDown();
            completed = true;
            result = either.mapLeft(new Filter<E, AsyncException>() {
                @Override
                public AsyncException filter(E e) {
                    return e;
                }
            });
        }
    }
}
