/*
 * Binder-facing callback interface for an ad's lifecycle: loading, load failure, opening, clicks
 * and closing.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zze;

public interface AdEventListener extends IInterface {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(zze error);

    void onAdLoaded();

    void onAdOpened();
}
