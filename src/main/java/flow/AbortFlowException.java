package flow;

import kotlinx.coroutines.DebugKt;

import java.util.concurrent.CancellationException;

/**
 * owner is transient, so it is dropped on serialization; checkOwnership compares it by reference.
 */
public final class AbortFlowException extends CancellationException {
   public final transient kotlinx.coroutines.flow.FlowCollector<?> owner;

   public AbortFlowException(kotlinx.coroutines.flow.FlowCollector<?> owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public Throwable fillInStackTrace() {
      // Only records a stack trace when DebugKt.getDEBUG() allows it
      if (DebugKt.getDEBUG()) {
         return super.fillInStackTrace();
      } else {
         this.setStackTrace(new StackTraceElement[0]);
         return this;
      }
   }
}
