/*
 * Couples a job with the Context2 it runs in and handles detaching from that job. The context
 * comes from the constructor or, when only a job is given, from that job, and is null for a null
 * job; getContext then throws NullPointerException. detach, for an owner other than this task,
 * requires an interceptor in the context, waits while the DispatchedJob's state is the claimed
 * marker, and detaches the child of any CancellableJob found there; it then sets owner to
 * Completed.INSTANCE.
 */
package unnamed;

import java.util.Objects;

import sun.misc.Unsafe;

public abstract class Task extends ContextHolder {
   public transient Job owner;
   public final Context2 context;

   @Override
   public Context2 getContext() {
      Context2 context = this.context;
      Objects.requireNonNull(context);
      return context;
   }

   public Task(Job job, Context2 context) {
      super(job);
      this.context = context;
   }

   public Task(Job job) {
      this(job, job != null ? job.getContext() : null);
   }

   @Override
   public final void detach() {
      Job owner = this.owner;
      if (owner != null && owner != this) {
         ContextElement element = this.getContext().get(Key.INTERCEPTOR);
         Objects.requireNonNull(element);
         BaseSettings dispatcher = (BaseSettings)element;
         DispatchedJob dispatched = (DispatchedJob)owner;
         Unsafe unsafe;
         long offset;
         // waits while the state is marked as claimed
         do {
            unsafe = UnsafeAccess.UNSAFE;
            offset = DispatchedJob.STATE_OFFSET;
         } while (unsafe.getObjectVolatile(dispatched, offset) == Markers.CLAIMED);

         Object state = unsafe.getObjectVolatile(dispatched, offset);
         CancellableJob cancellable;
         if (state instanceof CancellableJob) {
            cancellable = (CancellableJob)state;
         } else {
            cancellable = null;
         }

         if (cancellable != null) {
            cancellable.detachChild();
         }
      }

      this.owner = Completed.INSTANCE;
   }
}
