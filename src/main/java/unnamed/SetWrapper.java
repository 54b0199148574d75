/*
 * A BackgroundTaskBase built from a Set, passed straight to the superclass.
 */
package unnamed;

import java.util.Set;

public final class SetWrapper extends BackgroundTaskBase {
   public SetWrapper(Set set) {
      super(set);
   }
}
