/*
 * Tells a work scheduler whether a job depends on the network and builds a flow that tracks that
 * constraint. A job counts as constrained when it names a network request or any network type
 * other than NOT_REQUIRED. The polling-style check is reported as an error and always answers
 * false.
 */
package unnamed;

import android.net.ConnectivityManager;

public final class NetworkConstraintController implements WorkConstraintController {
   public final ConnectivityManager connectivityManager;

   public NetworkConstraintController(ConnectivityManager connectivityManager) {
      super();
      this.connectivityManager = connectivityManager;
   }

   @Override
   public final ConstraintFlow createTracker(Constraints constraints) {
      SuspendBlock block = new SuspendBlock(constraints, this, null, (byte)3);
      OverflowPolicy overflow = OverflowPolicy.SUSPEND;
      EmptyContext context = EmptyContext.INSTANCE;
      return new ConstraintFlow(block, context, -2, overflow);
   }

   @Override
   public final boolean isConstrained(WorkSpec workSpec) {
      Constraints constraints = workSpec.constraints;
      return constraints.requiredNetworkRequest.networkRequest != null || constraints.requiredNetworkType != NetworkType.NOT_REQUIRED;
   }

   @Override
   public final boolean isCurrentlyConstrained(WorkSpec workSpec) {
      // Unconstrained specs return quietly; only constrained ones trigger the error report.
      if (!isConstrained(workSpec)) {
         return false;
      } else {
         DialogUtils.reportError("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
         return false;
      }
   }
}
