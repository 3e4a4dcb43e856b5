package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * Produces the outcome of an {@link ProducerAsync} each time it is run.
 */
public interface EitherProducer<T, E extends AsyncException> {
    Either<T, E> call();
}
