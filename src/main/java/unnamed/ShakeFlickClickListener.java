/*
 * Dialog button handler that saves the gesture selected through a shared counter into a
 * ShareRequest's gesture settings, then finishes the request.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class ShakeFlickClickListener implements DialogInterface.OnClickListener {
   public final ShareRequest feedback;
   public final AtomicInteger counter;
   public final int noneId;
   public final int shakeId;
   public final int flickId;

   public ShakeFlickClickListener(ShareRequest feedback, AtomicInteger counter, int noneId, int shakeId, int flickId) {
      super();
      this.feedback = feedback;
      this.counter = counter;
      this.noneId = noneId;
      this.shakeId = shakeId;
      this.flickId = flickId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ShareRequest request = this.feedback;
      GestureSettings settings = request.gestureSettings;
      // The counter is read at click time and again for each comparison. noneId skips saving
      // entirely, while a value matching none of the three ids saves NONE.
      if(this.counter.get() != this.noneId) {
         if(this.counter.get() == this.shakeId) {
            settings.setGesture(GestureType.SHAKE, true);
         } else if(this.counter.get() == this.flickId) {
            settings.setGesture(GestureType.FLICK, true);
         } else {
            settings.setGesture(GestureType.NONE, true);
         }
      }

      // Runs on every click, even when nothing was saved.
      request.finish();
   }
}
