/*
 * Tests helpers in this package against Kotlin coroutine types. checkOwnership must return quietly
 * when the abort belongs to the collector passed in, and must rethrow that same exception for any
 * other collector. CombinedContext must answer get, minusKey, fold and plus from the element it
 * wraps alone.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.flow.FlowCollector;

import org.junit.Test;

public class FlowTest {

    /**
     * Each call builds a new collector whose emit does nothing, so two calls give two distinct
     * owners.
     */
    private static FlowCollector<Object> collector() {
        return new FlowCollector<Object>() {
            @Override
            public Object emit(Object value, Continuation<? super Unit> continuation) {
                return Unit.INSTANCE;
            }
        };
    }

    @Test
    public void checkOwnershipSwallowsOnlyItsOwnersAbort() {
        FlowCollector<Object> owner = collector();
        AbortFlowException abort = new AbortFlowException(owner);
        FlowExceptionsKt.checkOwnership(abort, owner);
        try {
            // A fresh collector is a different owner, so the abort must escape and be the very
            // same instance.
            FlowExceptionsKt.checkOwnership(abort, collector());
            fail("another owner's abort was swallowed");
        } catch (AbortFlowException rethrown) {
            assertSame(abort, rethrown);
        }
    }

    @Test
    public void combinedContextHandsEveryCallToTheWrappedContext() {
        CoroutineName name = new CoroutineName("wrapped");
        // The exception passed first is never visible in any asserted result; only the wrapped
        // name is.
        CombinedContext combined = new CombinedContext(new IllegalStateException(), name);
        assertSame(name, combined.get(CoroutineName.Key));
        // Removing the wrapped element's key leaves the empty context, not a combined one.
        assertSame(EmptyCoroutineContext.INSTANCE, combined.minusKey(CoroutineName.Key));
        String folded = combined.fold("", new Function2<String, CoroutineContext.Element, String>() {
            @Override
            public String invoke(String acc, CoroutineContext.Element element) {
                return acc + element;
            }
        });
        // The fold met exactly one element, the name, whose toString is CoroutineName(wrapped).
        assertEquals("CoroutineName(wrapped)", folded);
        // Adding the empty context returns the wrapped name itself rather than the combined
        // context.
        assertSame(name, combined.plus(EmptyCoroutineContext.INSTANCE));
        assertSame(EmptyCoroutineContext.INSTANCE, NoOpContinuation.INSTANCE.getContext());
    }
}
