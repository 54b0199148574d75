package unnamed;

import android.graphics.drawable.Drawable;

public final class OfflineAdAssets {

    public final String advertiserName;
    public final String imageUrl;
    public final Drawable icon;

    public OfflineAdAssets(String advertiserName, String imageUrl, Drawable icon) {
        this.advertiserName = advertiserName;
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
            OfflineAdAssets offlineAdAssets = (OfflineAdAssets) obj;
            String str = this.advertiserName;
            String str2 = offlineAdAssets.advertiserName;
            if (str != null ? str.equals(str2) : str2 == null) {
                if (this.imageUrl.equals(offlineAdAssets.imageUrl)) {
                    Drawable drawable = this.icon;
                    Drawable drawable2 = offlineAdAssets.icon;
                    if (drawable != null ? drawable.equals(drawable2) : drawable2 == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.advertiserName;
        int hashCode = ((str == null ? 0 : str.hashCode()) ^ 1000003) * 1000003;
        Drawable drawable = this.icon;
        return (drawable != null ? drawable.hashCode() : 0) ^ ((hashCode ^ this.imageUrl.hashCode()) * 1000003);
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.icon);
        String str = this.advertiserName;
        StringBuilder builder = new StringBuilder(valueOf.length() + String.valueOf(str).length() + 42 + 7 + this.imageUrl.length() + 1);
        builder.append("OfflineAdAssets{advertiserName=").append(str).append(", imageUrl=").append(this.imageUrl);
        return builder.append(", icon=").append(valueOf).append("}").toString();
    }
}
