/*
 * Stand-in for the ad service, which is not rebuilt here: no network, no ad is shown and nothing is
 * put into the given layouts. A listener that is given is told at once that the ad closed, so no
 * screen waits on an ad.
 */
package com.galvarex.imagepdf.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdmobAdManager {

    public interface OnAdClosedListener {
        void onAdClosed();
    }

    public void loadInterstitialAd(Activity activity) {
    }

    public void loadInterstitialAd(Activity activity, int count, OnAdClosedListener listener) {
        closed(listener);
    }

    public void loadafterSplashInterstitialAd(Activity activity, OnAdClosedListener listener) {
        closed(listener);
    }

    public void LoadAdaptiveBanner(Context context, RelativeLayout layout, OnAdClosedListener listener) {
        closed(listener);
    }

    public void LoadNativeAd(Context context, FrameLayout layout, boolean isSmall, boolean isDark, OnAdClosedListener listener) {
        closed(listener);
    }

    private void closed(OnAdClosedListener listener) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
