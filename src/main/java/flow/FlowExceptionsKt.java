/*
 * Rethrows an abort exception unless its owner is, by reference, the given collector; a matching
 * owner returns normally.
 */
package flow;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowExceptionsKt {
   public static final void checkOwnership(AbortFlowException abortFlowException, FlowCollector<?> owner) {
      if (abortFlowException.owner != owner) {
         throw abortFlowException;
      }
   }
}
