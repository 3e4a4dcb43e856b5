package jp.co.cyberagent.base.async;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.internal.EitherProducer;
import jp.co.cyberagent.base.async.internal.ProducerAsync;
import jp.co.cyberagent.base.async.internal.ResultFuture;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Base type for a chain of work that yields either a success value of type T or a failure of type
 * E. In AbstractAsync and ChainedAsync the chained work runs only when done is called.
 */
public abstract class Async<T, E extends AsyncException> {

    private static final String TAG = "Async";

    public static final Void VOID;

    static {
        try {
            // Void has no usable constructor, so the instance is obtained by parsing an empty JSON
            // object.
            VOID = JsonUtil.toObject("{}", Void.class);
        } catch (final IOException ioe) {
            // If this throws, the class fails to load. The IOException is not kept as the cause.
            throw new IllegalStateException("Failed to instantiate void");
        }
    }

    /**
     * Synchronously waits the given work is finished.
     *
     * @param consumer work with passing callback
     * @param handler  handler on which the work is run
     */
    public static void await(@NonNull final Consumer<Runnable> consumer, final Handler handler) {
        // Blocks the calling thread for up to ResultFuture's default 5000 ms. A timeout or an
        // interrupt is swallowed, so callers cannot tell it apart from success. Calling this on
        // the handler's own thread always waits the full timeout, because the posted work cannot
        // run while that thread is blocked.
        final ResultFuture<Boolean> future = new ResultFuture<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.consume(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first call releases the waiter. Later calls just overwrite the
                        // stored result.
                        future.setResult(Either.<Boolean, AsyncException>right(true));
                    }
                });
            }
        });
        future.awaitResult();
    }

    /**
     * Synchronously waits the given work is finished and returns the result.
     *
     * @param consumer work with passing callback
     * @param handler  handler on which the work is run
     * @return the result passed to the callback, or an exception if waiting failed
     */
    @NonNull
    public static <T, E extends AsyncException> Either<T, AsyncException> awaitAndReturn(@NonNull final Consumer<Callback<T, E>> consumer, final Handler handler) {
        final ResultFuture<T> future = new ResultFuture<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.consume(new Callback<T, E>() {
                    @Override
                    public void onResult(T result, E e) {
                        // An error wins when both values are set. If both are null, this throws on
                        // the handler thread and the waiter times out.
                        future.setResult(Either.leftFavored(e, result));
                    }
                });
            }
        });
        // On timeout or interrupt, the result is a left carrying an AsyncException.
        return future.awaitResult();
    }

    /**
     * Runs the list strictly in order. The next Async is chained only after the previous one
     * succeeds, and the first failure skips the rest. An empty list resolves to an empty list.
     */
    private static <T, E extends AsyncException> Async<List<T>, E> doAll(final @NonNull List<Async<T, E>> list, final @NonNull List<T> results, final int index) {
        if (index >= list.size()) {
            return resolve(results);
        } else {
            return list.get(index).then(new AsyncFilter<T, List<T>, E>() {
                @Override
                public Async<List<T>, E> filter(T result) {
                    // Appending to a copy before recursing keeps the results in the same order as
                    // the input list, and a second run starts from the same empty list.
                    List<T> next = new ArrayList<>(results);
                    next.add(result);
                    return doAll(list, next, index + 1);
                }
            });
        }
    }

    /**
     * Combines two values into one Async value.
     *
     * @param value1       value1
     * @param asyncValue2  value2
     * @param <TValue1>    The type of the first value
     * @param <TValue2>    The type of the second value
     * @param <E>    The type of the failure value
     * @return Async value of both values as a tuple
     */
    public static <TValue1, TValue2, E extends AsyncException> Async<Tuple2<TValue1, TValue2>, E> join(final @NonNull TValue1 value1, final @NonNull Async<TValue2, E> asyncValue2) {
        return asyncValue2.then(new Filter<TValue2, Tuple2<TValue1, TValue2>>() {
            @Override
            public Tuple2<TValue1, TValue2> filter(TValue2 value2) {
                return Tuple2.of(value1, value2);
            }
        });
    }


    /**
     * Combines two Async values into one Async value.
     *
     * @param asyncValue1  Async value1
     * @param asyncValue2  Async value2
     * @param <TValue1>    The type of the first value
     * @param <TValue2>    The type of the second value
     * @param <E>    The type of the failure value
     * @return Async value of both values as a tuple
     */
    public static <TValue1, TValue2, E extends AsyncException> Async<Tuple2<TValue1, TValue2>, E> join(final @NonNull Async<TValue1, E> asyncValue1, final @NonNull Async<TValue2, E> asyncValue2) {
        // Sequential, not parallel: asyncValue2 is started only after asyncValue1 succeeds. If
        // asyncValue1 fails, asyncValue2 never runs.
        return asyncValue1.then(new AsyncFilter<TValue1, Tuple2<TValue1, TValue2>, E>() {
            @Override
            public Async<Tuple2<TValue1, TValue2>, E> filter(final TValue1 value1) {
                return asyncValue2.then(new Filter<TValue2, Tuple2<TValue1, TValue2>>() {
                    @Override
                    public Tuple2<TValue1, TValue2> filter(TValue2 value2) {
                        return Tuple2.of(value1, value2);
                    }
                });
            }
        });
    }


    /**
     * Create Async from a Producer
     *
     * @param producer a producer which creates Either
     * @param <TSuccess> the type of the succeeded result
     * @param <E>  the type of error (must be instance of Exception)
     * @return Async object that resolves the produced value.
     */
    @NonNull
    public static <TSuccess, E extends AsyncException> Async<TSuccess, E> when(@NonNull final EitherProducer<TSuccess, E> producer) {
        return new ProducerAsync<>(producer);
    }

    /**
     * Create Filter from a value
     *
     * @param value value to filter
     * @param <TSuccess> the type of the succeeded result
     * @return Filter that always returns the given value.
     */
    @NonNull
    public static <TSuccess, TSuccessOut> Filter<TSuccess, TSuccessOut> when(@NonNull final TSuccessOut value) {
        // Ignores its input and always returns the captured value.
        return new Filter<TSuccess, TSuccessOut>() {
            @Override
            public TSuccessOut filter(TSuccess result) {
                return value;
            }
        };
    }

    /**
     * Resolve all Asyncs in order.
     * If one of Asyncs will fail, all will fail.
     *
     * @param list list of Async to resolve
     * @param <T> the type of the succeeded result
     * @param <E> the type of error (must be instance of Exception)
     * @return Async object that is resolved with list of succeeded result.
     */
    @NonNull
    public static <T, E extends AsyncException> Async<List<T>, E> all(@NonNull List<Async<T, E>> list) {
        return doAll(list, new ArrayList<T>(), 0);
    }

    @NonNull
    public static <T, E extends EOut, EOut extends AsyncException> Async<T, EOut> makeCovariant(@NonNull final Async<T, E> async) {
        // Identity on the error. It only widens the declared type, which compiles because E
        // extends EOut.
        return async.then(new ExceptionFilter<E, EOut>() {
            @Override
            public EOut filter(E e) {
                return e;
            }
        });
    }

    /**
     * Return a Async object rejecting with an exception.
     *
     * @param e the exception for reject
     * @param <TSuccess>    the type of the succeeded result
     * @param <E> the type of error (must be instance of Exception)
     * @return Async object rejecting with the exception.
     */
    @NonNull
    public static <TSuccess, E extends AsyncException> Async<TSuccess, E> reject(@NonNull final E e) {
        return new ProducerAsync<>(new EitherProducer<TSuccess, E>() {
            @Override
            public Either<TSuccess, E> call() {
                // Either.left rejects null, so a null e fails when the producer runs.
                return Either.left(e);
            }
        });
    }

    /**
     * Return a Async object resolving with a value.
     *
     * @param success the value for resolve
     * @param <TSuccess>    the type of the succeeded result
     * @param <E> the type of error (must be instance of Exception)
     * @return Async object resolving with the success value.
     */
    @NonNull
    public static <TSuccess, E extends AsyncException> Async<TSuccess, E> resolve(@NonNull final TSuccess success) {
        return new ProducerAsync<>(new EitherProducer<TSuccess, E>() {
            @Override
            public Either<TSuccess, E> call() {
                // Either.right rejects null, so success must be non-null. For Void results, use
                // VOID through resolveVoid.
                return Either.right(success);
            }
        });
    }

    /**
     * Return a Async object of Void.
     *
     * @param <E> the type of error (must be instance of Exception)
     * @return Async object resolving with VOID.
     */
    @NonNull
    public static <E extends AsyncException> Async<Void, E> resolveVoid() {
        return resolve(VOID);
    }

    /**
     * Convert current Async into Async which supplies value to Filter.
     *
     * @param filter filter applied to the succeeded result
     * @param <TOut>    the type of the succeeded result of output
     * @return Async object supplies current result as input of filter.
     */
    @NonNull
    public abstract <TOut> Async<TOut, E> then(@NonNull Filter<T, TOut> filter);

    /**
     * Convert current Async into Async which filters exception.
     *
     * @param filter filter applied to the exception
     * @param <EOut>    the type of error of output
     * @return Async object supplies current exception as input of filter.
     */
    @NonNull
    public abstract <EOut extends AsyncException> Async<T, EOut> then(
            @NonNull ExceptionFilter<E, EOut> filter);

    /**
     * Convert current Async into Async which passes current result to filter.
     * Filter returns new Async.
     *
     * @param filter filter returning the next Async
     * @param <TOut>    the type of the succeeded result of output
     * @return Async object passed to filter.
     */
    @NonNull
    public abstract <TOut> Async<TOut, E> then(@NonNull AsyncFilter<T, TOut, E> filter);

    /**
     * Convert current Async into Async which passes current result and exception to filter.
     * Filter returns new Async.
     *
     * @param filter filter receiving result and exception and returning the next Async
     * @param <TOut> the type of the succeeded result of output
     * @param <EOut> the type of error of output
     * @return Async object passed to filter.
     */
    @NonNull
    public abstract <TOut, EOut extends AsyncException> Async<TOut, EOut> then(
            @NonNull BiFilter<T, E, Async<TOut, EOut>> filter);

    /**
     * Convert current Async into Async which consumes result and converts to Void result.
     *
     * @param consumer consumer of the succeeded result
     * @return Async supplies consumed result.
     */
    @NonNull
    public abstract Async<Void, E> then(@NonNull Consumer<T> consumer);

    /**
     * Run current Async task and do not receive result and exception.
     */
    public abstract void done();

    /**
     * Run current Async task and receive result through callback of which onResult will be called
     * on the Handler set by callbackOn (the main thread by default).
     *
     * @param callback callback receiving result or exception
     */
    public abstract void done(Callback<T, E> callback);

    /**
     * Specifies Handler of which Looper will be used for running task and received callback of result.
     *
     * @param handler handler to use; ignored if null
     * @return this Async
     */
    public abstract Async<T, E> callbackOn(Handler handler);
}
