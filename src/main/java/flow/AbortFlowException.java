package flow;

import g2.q0_2;

import java.util.concurrent.CancellationException;

/**
 * owner is transient, so it is dropped on serialization; checkOwnership compares it by reference.
 */
public final class AbortFlowException extends CancellationException {
   public final transient i2.c_2<?> owner;

   public AbortFlowException(i2.c_2<?> owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public Throwable fillInStackTrace() {
      // Only records a stack trace when q0_2.c() allows it
      if (q0_2.c()) {
         return super.fillInStackTrace();
      } else {
         this.setStackTrace(new StackTraceElement[0]);
         return this;
      }
   }
}
