// Stand-in for the Google Mobile Ads SDK type of this name (the SDK is not part of this build):
// carries no adapter states.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
