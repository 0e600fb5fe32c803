/*
 * Chooses which ad provider fills a container and forwards lifecycle calls to it. refreshAdType
 * picks Google when AdManager's show flag is on, and None otherwise. showBanner and showNative
 * create the provider lazily on first use and then call its show. Only one provider is ever kept,
 * so whichever show method runs first fixes the provider's kind for this dispatcher's lifetime.
 */
package com.veltetro.istar.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdDispatcher {

    public enum AdType {
        Google, Tx, None;
    }

    private AdType adType;
    private AdProvider provider;

    public AdDispatcher() {
        refreshAdType();
    }


    public void refreshAdType() {

        boolean showAd = AdManager.getInstance().getShowAd();

        adType = AdType.Google;

        if (!showAd) {
            adType = AdType.None;
        }

    }

    public void showBanner(Context context, FrameLayout container, int adsFlag) {
        // With None no provider is created, so the lifecycle methods below also do nothing.
        if (adType == AdType.None) {
            return;
        }
        if (provider == null) {
            createBanner();
        }

        provider.show(context, container, adsFlag);

    }

    public void showNative(Context context, FrameLayout container, int adsFlag) {
        if (adType == AdType.None) {
            return;
        }

        if (provider == null) {
            createNative();
        }
        provider.show(context, container, adsFlag);
    }

    private void createBanner() {
        if (AdType.Google == adType) {
            provider = new GoogleBannerAd();
        } else if (AdType.Tx == adType) {
            provider = new TxBannerAd();
        }
    }

    private void createNative() {
        if (AdType.Google == adType) {
            provider = new GoogleVideoAd();
        } else if (AdType.Tx == adType) {
            provider = new TxNativeAd();
        }
    }

    /**
     * Each lifecycle call is a no-op until a show method has created a provider.
     */
    public void onDestroy() {
        if (provider != null) {
            provider.onDestroy();
        }
    }

    public void onResume() {
        if (provider != null) {
            provider.onResume();
        }
    }

    public void onPause() {
        if (provider != null) {
            provider.onPause();
        }
    }


}
