/*
 * An abstract node that, for a given F, reports readiness and yields continuation handles.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ChildNode<F> {
    public abstract Continuation<Unit>[] getHandles(F f);

    public abstract boolean isReady(F f);
}
