/*
 * A singleton continuation with an empty context that ignores whatever result it is resumed with.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class NoOpContinuation implements Continuation<Object> {
    public static final NoOpContinuation INSTANCE = new NoOpContinuation();
    private static final CoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    @Override
    public CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }

    /**
     * Both success and failure results are discarded, and nothing is rethrown.
     */
    @Override
    public void resumeWith(Object obj) {
    }

    private NoOpContinuation() {
    }
}
