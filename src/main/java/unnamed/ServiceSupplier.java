/*
 * Supplies one of several objects taken from, or built on, an AdServiceModule, chosen by the kind
 * byte fixed at construction. get switches on kind. Some cases return the module's context,
 * version info or context reference after a null check. Others build a new helper from the context
 * and version info on every call. Unknown kinds fall back to the module's defaultValue.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.lang.ref.WeakReference;

public final class ServiceSupplier implements ExtendedCallback {
   public final AdServiceModule owner;
   public final byte kind;

   public ServiceSupplier(AdServiceModule owner, byte kind) {
      super();
      this.kind = kind;
      this.owner = owner;
   }

   public final Context getContext() {
      Context context = this.owner.context;
      StreamUtil.checkNotNull(context);
      return context;
   }

   public final VersionInfoParcel getVersionInfo() {
      VersionInfoParcel versionInfo = this.owner.versionInfo;
      StreamUtil.checkNotNull(versionInfo);
      return versionInfo;
   }

   @Override
   public final Object get() {
      byte kind = this.kind;
      AdServiceModule module = this.owner;
      // Kinds 1 and 2 return the same object; kinds 0, 4 and 5 create a new instance on each call.
      switch(kind) {
         case 0:
            return new AdContextInfo(module.context, module.versionInfo);
         case 1:
            Context context = module.context;
            StreamUtil.checkNotNull(context);
            return context;
         case 2:
            Context otherContext = module.context;
            StreamUtil.checkNotNull(otherContext);
            return otherContext;
         case 3:
            WeakReference contextReference = module.contextReference;
            StreamUtil.checkNotNull(contextReference);
            return contextReference;
         case 4:
            return new ContextProvider(module.context);
         case 5:
            return new ConfigResolver(module.context, module.versionInfo);
         case 6:
            DatabaseConstants constants = AppContext.instance.databaseConstants;
            VersionInfoParcel info = module.versionInfo;
            // Reads the global AppContext instance and resolves a string from the module's context
            // and the version info's t field; a null result fails the check.
            String value = constants.resolveString(module.context, info.t);
            StreamUtil.checkNotNull(value);
            return value;
         case 7:
            VersionInfoParcel versionInfo = module.versionInfo;
            StreamUtil.checkNotNull(versionInfo);
            return versionInfo;
         default:
            return module.defaultValue;
      }
   }
}
