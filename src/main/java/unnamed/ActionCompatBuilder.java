/*
 * Fills an action's fields from an icon id, a pending intent and a text: an id of 0 leaves icon
 * null, the title goes through NotificationText.limitLength, and extras start as an empty Bundle.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class ActionCompatBuilder {
    public boolean allowGeneratedReplies;
    public IconCompat icon;
    public int iconResource;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public final CharSequence title;

    public ActionCompatBuilder(int iconId, PendingIntent intent, String text) {
        IconCompat iconCompat;
        if (iconId == 0) {
            iconCompat = null;
        } else {
            iconCompat = IconCompat.b(iconId);
        }
        Bundle bundle = new Bundle();
        this.allowGeneratedReplies = true;
        this.icon = iconCompat;
        // iconResource is set only when d() returns 2; otherwise it keeps its default of 0.
        if (iconCompat != null && iconCompat.d() == 2) {
            this.iconResource = iconCompat.c();
        }
        this.title = NotificationText.limitLength(text);
        this.actionIntent = intent;
        this.extras = bundle;
        this.allowGeneratedReplies = true;
    }
}
