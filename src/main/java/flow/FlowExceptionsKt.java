package flow;

public final class FlowExceptionsKt {
   public static final void checkOwnership(AbortFlowException abortFlowException, i2.c_2<?> owner) {
      // Reference comparison: an abort from any other owner is rethrown, not swallowed.
      if (abortFlowException.owner != owner) {
         throw abortFlowException;
      }
   }
}
