/*
 * A step in an async chain that waits for an upstream Async and then converts its result. Calling
 * done runs the upstream first, on this step's handler. The upstream's (result, error) pair is
 * turned into an Either and passed to the subclass's handleResult. Because done calls
 * upstream.done, running the last step runs the whole chain back to its source.
 */
package jp.co.cyberagent.base.async.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

abstract class ChainedAsync<TIn, TOut, EIn extends AsyncException, EOut extends AsyncException> extends AbstractAsync<TOut, EOut> {

    private final Async<TIn, EIn> upstream;

    ChainedAsync(@NonNull Async<TIn, EIn> upstream) {
        this.upstream = upstream;
    }

    abstract void handleResult(final Either<TIn, EIn> either, final Callback<TOut, EOut> callback);

    /**
     * Sets the handler on the upstream too, so the steps before this one use the same thread.
     */
    @Override
    public Async<TOut, EOut> callbackOn(Handler handler) {
        upstream.callbackOn(handler);
        return super.callbackOn(handler);
    }

    @Override
    public final void done(final Callback<TOut, EOut> callback) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                upstream.done(new Callback<TIn, EIn>() {
                    @Override
                    public void onResult(final TIn result, final EIn e) {
                        // Throws IllegalArgumentException if the upstream reports both a null
                        // result and a null error.
                        handleResult(Either.leftFavored(e, result), callback);
                    }
                });
            }
        });
    }
}
