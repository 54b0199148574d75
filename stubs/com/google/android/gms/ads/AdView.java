// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not part of this build):
// a plain grey placeholder of the ad's size that loads nothing and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Sets the size on every call without a check, unlike the SDK's AdView, which throws when the
     * ad size is set a second time.
     */
    public void setAdSize(AdSize adSize) {
        final float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    /** As big as the ad's size, where the parent allows it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: the placeholder stays as it is. */
    public void loadAd(AdRequest adRequest) {
    }
}
