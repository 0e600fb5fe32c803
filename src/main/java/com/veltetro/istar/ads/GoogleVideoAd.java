/*
 * Loads an AdMob native express ad sized 320 by 150 into a container and ignores adsFlag. loadAd
 * builds the view, enables video options and attaches two callbacks that only write log lines. It
 * then requests an ad and adds the view using the container's own layout params. The lifecycle
 * overrides forward to the last view created, if there is one.
 */
package com.veltetro.istar.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.veltetro.istar.util.Logger;

/**
 * Google 视频广告
 */
public class GoogleVideoAd extends AdProvider {
    private NativeExpressAdView adView;

    @Override
    public void show(Context context, FrameLayout container, int adsFlag) {
        loadAd(context, container);
    }


    public void loadAd(Context context, final ViewGroup container) {

        // The container's own LayoutParams are reused when the ad view is added below, so the view
        // gets the same width and height settings as the container.
        ViewGroup.LayoutParams params = container.getLayoutParams();

        adView = new NativeExpressAdView(context);

        // A fixed size, with width 320 and height 150.
        AdSize size = new AdSize(320, 150);
        adView.setAdSize(size);
        adView.setAdUnitId("YOUR_ADMOB_VIDEO_UNIT_ID");

        VideoOptions videoOptions = new VideoOptions.Builder().a(true).build();
        adView.setVideoOptions(videoOptions);

        // The controller is taken from this view before loading, so its callbacks apply to this
        // ad.
        final VideoController videoController = adView.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                Logger.debug("ads-google", "Ads Video playback is finished");
                super.a();
            }
        });


        // Logs only when videoController.b() returns true; this listener never changes the view's
        // visibility.
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                if (videoController != null && videoController.b()) {
                    Logger.debug("ads-google", "Ads Received an ad that contains a video asset.");
                }
            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // Each call adds another view to the container; earlier ones stay.
        container.addView(adView, params);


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
