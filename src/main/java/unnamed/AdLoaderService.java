/*
 * Declares a service interface, extending IInterface, for requesting ads of several formats and
 * checking their inputs. Each load method takes the same leading arguments: an ad data string, an
 * extras string, a zzm request and a request context. These are followed by a listener for that
 * format and a shared AdLoadListener. Native loads also take a zzr, and rewarded loads also take a
 * zzbmv. Separate methods check a request context or request parameters and return a boolean.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.internal.ads.zzbmv;
import com.google.android.gms.internal.ads.zzbyu;

public interface AdLoaderService extends IInterface {
    void loadInterstitialAd(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, InterstitialAdListener listener, AdLoadListener loadListener);

    boolean checkRequestContext(AdRequestContext requestContext);

    void prepareAd(AdRequestContext requestContext, String adData, Bundle bundle, Bundle extras, zzr sizeInfo, AdShowListener listener);

    void loadBannerAd(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, BannerAdListener listener, AdLoadListener loadListener);

    void loadNativeAd(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, NativeAdListener listener, AdLoadListener loadListener, zzr sizeInfo);

    boolean verifyRequestParams(AdRequestParams requestParams);

    void loadRewardedAd(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, RewardedAdListener listener, AdLoadListener loadListener, zzbmv options);

    zzbyu getInfo();

    zzbyu getExtraInfo();

    AdSignalProvider getSignalProvider();

    void loadInterstitialAdVariant(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, InterstitialAdListener listener, AdLoadListener loadListener);

    void loadNativeAdVariant(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, NativeAdListener listener, AdLoadListener loadListener, zzr sizeInfo);

    boolean checkRequestParams(AdRequestParams requestParams);

    void setParameter(String value);

    void loadAppOpenAd(String adData, String adExtras, zzm adRequest, AdRequestContext requestContext, AppOpenAdListener listener, AdLoadListener loadListener);

    /**
     * Unlike the other load methods, this one takes request parameters and a config instead of a
     * request context and a format listener.
     */
    void loadConfiguredAd(String adData, String adExtras, zzm adRequest, AdRequestParams requestParams, AdRequestConfig requestConfig, AdLoadListener loadListener);
}
