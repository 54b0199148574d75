package unnamed;

public final class OwnedTask extends Task {
   public final Dispatcher owner3;
   public Object input;
   public int flags;

   public OwnedTask(Dispatcher dispatcher, Job job) {
      super(job);
      this.owner3 = dispatcher;
   }

   @Override
   public final Object resumeStep(Object input) {
      this.input = input;
      // Sets only the top bit of flags before handing this task back to owner3.
      this.flags |= Integer.MIN_VALUE;
      return this.owner3.invoke(null, this);
   }
}
