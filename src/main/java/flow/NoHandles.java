/*
 * A shared empty continuation array, so callers need not allocate one.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoHandles {
    public static final Continuation<Unit>[] EMPTY_HANDLES = new Continuation[0];
}
