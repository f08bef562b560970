/*
 * Wraps a Google Mobile Ads AdView as an ad renderer. The constructor builds a smart-banner AdView
 * for the AdMob ad unit id in the descriptor's response. It attaches a listener that turns load
 * results into the base class's notifyAdLoaded, notifyError and notifyNoAd callbacks. Results
 * arrive only after load() sends a request. Visibility changes, closing and back presses are
 * ignored, and the ad is never reported as expanded.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.gemius.sdk.adocean.internal.common.AdDescriptor;
import com.gemius.sdk.adocean.internal.renderer.BaseAdRenderer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Renders admob ads.
 */
public class AdMobBannerAdRenderer extends BaseAdRenderer {

    private final AdDescriptor adDescriptor;
    private final AdView adView;

    public AdMobBannerAdRenderer(Context context, AdDescriptor adDescriptor) {
        super(adDescriptor);
        this.adDescriptor = adDescriptor;
        this.adView = createAdView(context, adDescriptor);
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public AdDescriptor getAdDescriptor() {
        return adDescriptor;
    }

    @NonNull
    public AdView createAdView(Context context, AdDescriptor adDescriptor) {
        String adUnitId = adDescriptor.getResponse().getAdMobAdUnitId();
        // A null or empty id reports an error, but creation does not stop: the AdView is still
        // built and given that same id.
        if (TextUtils.isEmpty(adUnitId)) {
            notifyError("Cannot use Google AdMob. Reason: null or empty ad unit id.");
        }

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only four codes are mapped. No fill goes to notifyNoAd rather than notifyError,
                // and any other code sends no notification at all.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        notifyError("Internal Google Ads error occurred. Is your ad unit id correct?");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        notifyError("Invalid request for Google Ads error occurred.");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        notifyError("No network connection to load Google Ads.");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        notifyNoAd("Google Ads report no fill");
                        break;
                }
            }
        });

        return adView;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void load() {
        // Each call builds a new request with default settings and no targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAdVisibilityChanged(boolean visible) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press for the caller to handle.
        return false;
    }

}
