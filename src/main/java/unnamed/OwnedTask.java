package unnamed;

public final class OwnedTask extends Task {
   public final Dispatcher dispatcher;
   public Object input;
   public int flags;

   public OwnedTask(Dispatcher dispatcher, Job job) {
      super(job);
      this.dispatcher = dispatcher;
   }

   @Override
   public final Object resumeStep(Object input) {
      this.input = input;
      // Sets only the top bit of flags before handing this task back to dispatcher.
      this.flags |= Integer.MIN_VALUE;
      return this.dispatcher.invoke(null, this);
   }
}
