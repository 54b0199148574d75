/*
 * Supplies one field of a LiteState on demand, picked by kind: 0 gives json and 1 gives session,
 * each passed through StreamUtil.requireNonNull, 2 gives component, and any other kind gives
 * dependency.
 */
package unnamed;

import org.json.JSONObject;

public final class LazyValue implements ExtendedCallback {
   public final LiteState source;
   public final byte kind;

   public LazyValue(LiteState source, byte kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public Object get() {
      switch (this.kind) {
         case 0:
            JSONObject jsonObj = (JSONObject)this.source.json;
            StreamUtil.requireNonNull(jsonObj);
            return jsonObj;
         case 1:
            Session session = (Session)this.source.session;
            StreamUtil.requireNonNull(session);
            return session;
         case 2:
            return this.source.component;
         default:
            return this.source.dependency;
      }
   }
}
