/*
 * A coroutine context that carries a throwable next to another context, while lookup, removal,
 * fold and plus act only on the wrapped one.
 */
package flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

// Delegates every operation to the wrapped context and keeps the given throwable.
public final class CombinedContext implements CoroutineContext {
    public final Throwable cause;
    private final CoroutineContext context;

    public CombinedContext(Throwable cause, CoroutineContext context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // The context returned here comes from the wrapped context alone, so the cause field is
        // not carried into it.
        return this.context.minusKey(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        // As with minusKey, the combined result is not wrapped again, so cause is dropped from it.
        return this.context.plus(other);
    }
}
