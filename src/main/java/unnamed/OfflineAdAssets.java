/*
 * Immutable value holder for an advertiser name, image URL and icon, with value-based equals,
 * hashCode and toString. Only imageUrl is required; the other two may be null and are compared
 * null-safely.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class OfflineAdAssets {

    public final String advertiserName;
    public final String imageUrl;
    public final Drawable icon;

    public OfflineAdAssets(String advertiserName, String imageUrl, Drawable icon) {
        this.advertiserName = advertiserName;
        // This check keeps the later unchecked uses of imageUrl in equals, hashCode and toString
        // from failing.
        if (imageUrl == null) {
            throw new NullPointerException("Null imageUrl");
        }
        this.imageUrl = imageUrl;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OfflineAdAssets) {
            OfflineAdAssets other = (OfflineAdAssets) obj;
            String advertiserName = this.advertiserName;
            String otherAdvertiserName = other.advertiserName;
            // Two null advertiser names count as equal.
            if (advertiserName != null ? advertiserName.equals(otherAdvertiserName) : otherAdvertiserName == null) {
                if (this.imageUrl.equals(other.imageUrl)) {
                    Drawable icon = this.icon;
                    Drawable otherIcon = other.icon;
                    // Icons compare with Drawable.equals, and two null icons match.
                    if (icon != null ? icon.equals(otherIcon) : otherIcon == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String advertiserName = this.advertiserName;
        // Fields fold in order: h = (name ^ 1000003) * 1000003, then (h ^ imageUrl) * 1000003,
        // then ^ icon, with a null field giving 0.
        int hashCode = ((advertiserName == null ? 0 : advertiserName.hashCode()) ^ 1000003) * 1000003;
        Drawable icon = this.icon;
        return (icon != null ? icon.hashCode() : 0) ^ ((hashCode ^ this.imageUrl.hashCode()) * 1000003);
    }

    @Override
    public final String toString() {
        String iconText = String.valueOf(this.icon);
        String advertiserName = this.advertiserName;
        // Size hint: 42 is the text up to imageUrl's value, 7 is ", icon=", and 1 is the closing
        // brace; String.valueOf makes null fields count as "null".
        StringBuilder builder = new StringBuilder(iconText.length() + String.valueOf(advertiserName).length() + 42 + 7 + this.imageUrl.length() + 1);
        builder.append("OfflineAdAssets{advertiserName=").append(advertiserName).append(", imageUrl=").append(this.imageUrl);
        return builder.append(", icon=").append(iconText).append("}").toString();
    }
}
