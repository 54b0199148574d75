// Stand-in for the Google Mobile Ads SDK interface of this name (the SDK is not part of this build).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
