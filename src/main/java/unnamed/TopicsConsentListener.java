/*
 * Copies the is_topics_ad_personalization_allowed entry of a config map into the app settings,
 * only when the topicsPersonalization flag is on and the map has entries.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

public final class TopicsConsentListener implements ConfigListener {
    @Override
    public final void apply(HashMap map) {
        Key2 key = Flags.topicsPersonalization;
        if (((Boolean) FlagStore.instance.values.get(key)).booleanValue() && !map.isEmpty()) {
            String str = (String) map.get("is_topics_ad_personalization_allowed");
            // A missing or empty value changes nothing.
            if (TextUtils.isEmpty(str)) {
                return;
            }
            boolean allowed = Boolean.parseBoolean(str);
            AppContext.instance.services.getSettings().setTopicsPersonalizationAllowed(allowed);
        }
    }
}
