/*
 * A cancellation exception that records which flow collector threw it, so an early stop of a flow
 * can be matched to its owner instead of being treated as a real cancellation.
 */
package flow;

import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.flow.FlowCollector;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
   /**
    * Transient, so the collector is left out when the exception is serialized.
    */
   public final transient FlowCollector<?> owner;

   public AbortFlowException(FlowCollector<?> owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   /**
    * Outside debug mode no stack walk happens and the trace is set to an empty array.
    */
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
