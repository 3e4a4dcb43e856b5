/*
 * Shared base for the async chain, holding the Handler on which callbacks are delivered. Each then
 * overload wraps this instance in a ChainedAsync whose handleResult turns the upstream Either into
 * the downstream result. Nothing runs until done is called. Results reach callbacks through
 * callbackDone, which posts them to mHandler.
 */
package jp.co.cyberagent.base.async.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.ExceptionFilter;
import jp.co.cyberagent.base.async.Filter;

public abstract class AbstractAsync<T, E extends AsyncException> extends Async<T, E> {

    /**
     * Built on the main looper, so every instance reports on the main thread unless callbackOn
     * changes it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected Handler mHandler = MAIN_HANDLER;

    /**
     * Runs the task at once when the caller is already on the handler's looper thread and posts it
     * otherwise. This keeps the order of a chain on one thread and avoids an extra message hop.
     */
    protected final void runOnHandler(Runnable runnable) {
        if (mHandler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    @NonNull
    public <TOut> Async<TOut, E> then(@NonNull final Filter<T, TOut> filter) {
        return new ChainedAsync<T, TOut, E, E>(this) {
            @Override
            void handleResult(final Either<T, E> either, final Callback<TOut, E> callback) {
                callbackDone(callback, either.mapRight(filter));
            }
        };
    }

    @Override
    @NonNull
    public <EOut extends AsyncException> Async<T, EOut> then(@NonNull final ExceptionFilter<E, EOut> filter) {
        return new ChainedAsync<T, T, E, EOut>(this) {
            @Override
            void handleResult(final Either<T, E> either, final Callback<T, EOut> callback) {
                callbackDone(callback, either.mapLeft(filter));
            }
        };
    }

    @Override
    @NonNull
    public <TOut> Async<TOut, E> then(@NonNull final AsyncFilter<T, TOut, E> filter) {
        return new ChainedAsync<T, TOut, E, E>(this) {
            @Override
            void handleResult(final Either<T, E> either, final Callback<TOut, E> callback) {
                // A success is turned into the next Async, which is run with the same callback. A
                // failure skips the filter and is re-typed as a left, so later steps are never
                // started.
                if (either.isRight()) {
                    final Async<TOut, E> chained = either.mapRight(filter).right();
                    chained.done(callback);
                } else {
                    callbackDone(callback, Either.<TOut, E>left(either.left()));
                }
            }
        };
    }

    @Override
    @NonNull
    public <TOut, EOut extends AsyncException> Async<TOut, EOut> then(@NonNull final BiFilter<T, E, Async<TOut, EOut>> filter) {
        return new ChainedAsync<T, TOut, E, EOut>(this) {
            @Override
            void handleResult(final Either<T, E> either, final Callback<TOut, EOut> callback) {
                // Both sides are passed and one of them is null, so the filter handles success and
                // failure alike and chooses the next Async.
                filter.filter(either.right(), either.left()).done(callback);
            }
        };
    }

    @Override
    @NonNull
    public Async<Void, E> then(@NonNull final Consumer<T> consumer) {
        // Runs the consumer for its side effect only, and the chain then carries the shared VOID
        // value.
        return then(new Filter<T, Void>() {
            @Override
            public Void filter(T result) {
                consumer.consume(result);
                return VOID;
            }
        });
    }

    /**
     * A null callback, as passed by done(), means the result is dropped, but the upstream work
     * still runs.
     */
    protected void callbackDone(final Callback<T, E> callback, final Either<T, E> either) {
        if (callback == null) {
            return;
        }
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                callback.onResult(either.right(), either.left());
            }
        });
    }

    @Override
    public Async<T, E> callbackOn(Handler handler) {
        // A null handler leaves the current one in place, so the call can be chained safely with
        // an optional handler.
        if (handler != null) {
            mHandler = handler;
        }
        return this;
    }

    @Override
    public final void done() {
        done(null);
    }
}
