// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not part of this build):
// an empty ad request.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Always the same empty request; this stub's Builder has none of the SDK Builder's
         * options, such as keywords or a content URL.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
