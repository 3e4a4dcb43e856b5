package jp.co.cyberagent.base.async.internal;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.AsyncException;

/**
 * The head of a chain: each done() runs the producer on the handler and hands its outcome to the
 * callback.
 */
public class ProducerAsync<T, E extends AsyncException> extends AbstractAsync<T, E> {

    private final EitherProducer<T, E> producer;

    public ProducerAsync(@NonNull EitherProducer<T, E> producer) {
        this.producer = producer;
    }

    @Override
    public void done(final Callback<T, E> callback) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                callbackDone(callback, producer.call());
            }
        });
    }
}
