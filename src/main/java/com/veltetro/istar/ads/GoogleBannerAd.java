/*
 * Shows an AdMob banner inside a FrameLayout. show picks the padded layout for adsFlag 1 and the
 * plain one for 2; any other value shows nothing. Both paths end in loadAd, which builds a hidden
 * AdView, adds it to the container and requests an ad. The listener override then makes both the
 * view and the container visible. The lifecycle overrides forward to the most recently created
 * AdView, if there is one.
 */
package com.veltetro.istar.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veltetro.istar.util.Utils;

/**
 * google 横幅广告
 */
public class GoogleBannerAd extends AdProvider {
    public static String adTag = "ads-google";

    private AdView adView;
    private static int paddingDp = 10;


    @Override
    public void show(Context context, FrameLayout container, int adsFlag) {
        if (adsFlag == 1) {
            showPadded(context, container);
        } else if (adsFlag == 2) {
            showPlain(context, container);
        }
    }

    public void showPadded(Context context, FrameLayout container) {
        // The cast throws ClassCastException unless the container's layout params are
        // LinearLayout.LayoutParams, meaning the container must sit in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();

        // Adds paddingDp (10) of top padding, converted to pixels by Utils.dipToPx.
        container.setPadding(0, Utils.dipToPx(context, paddingDp), 0, 0);

        // The container stays GONE until the listener override in loadAd sets it VISIBLE.
        container.setVisibility(View.GONE);
        loadAd(context, container);

    }

    public void showPlain(Context context, FrameLayout container) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();

        loadAd(context, container);
    }


    public void loadAd(Context context, final FrameLayout container) {

        // Create an ad.
        adView = new AdView(context);
        adView.setAdSize(AdSize.a);
        adView.setVisibility(View.GONE);
        // A final copy, so the anonymous listener keeps referring to this AdView even after a
        // later loadAd reassigns adView.
        final AdView loaded = adView;

        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                loaded.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

        adView.loadAd(adRequest);

        // Each call adds a new AdView to the container; views from earlier calls are not removed
        // here.
        container.addView(adView);
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
    }
}
