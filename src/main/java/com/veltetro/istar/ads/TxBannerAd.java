/*
 * Shows a banner from the com.qq.e ads library in a FrameLayout. show maps adsFlag 1 to
 * showWithMargin and 2 to showPlain. Both create a banner, add it to the container and call
 * loadAD. The listener logs no-ad error codes and makes the stored container visible in
 * onADReceiv, which matters for the margin style because that container starts GONE. onDestroy
 * destroys the banner and drops it.
 */
package com.veltetro.istar.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.Utils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class TxBannerAd extends AdProvider {

    public static String adTag = "ads-tx";
    /**
     * Stored so the listener built in createBanner can show the container once an ad arrives; each
     * show call overwrites it.
     */
    private FrameLayout container;

    private BannerView bannerView;

    public void showPlain(final Context context, FrameLayout container) {
        //简洁无边距
        this.container = container;

        createBanner(context);

        container.addView(bannerView);
        bannerView.loadAD();
    }


    public void showWithMargin(final Context context, FrameLayout container) {

        this.container = container;
        this.container.setVisibility(View.GONE);
        //设置边距
        createBanner(context);

        // The cast requires LinearLayout params. lp is the container's own params object, so the
        // 18 dp margins set below also change the container's margins in its parent, and the same
        // object is then passed to addView for the banner.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        int margin = Utils.dipToPx(context, 18.0F);

        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        container.addView(bannerView, lp);
        bannerView.loadAD();
    }

    private BannerView createBanner(Context context) {
        // The constructor casts context to Activity, so show must receive an Activity or a
        // ClassCastException is thrown.
        bannerView = new BannerView((Activity) context, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");

        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(int errorCode) {
                Logger.debug(adTag, "onNoAD i=" + errorCode);

            }

            @Override
            public void onADReceiv() {
                Logger.debug(adTag, "onADReceiv");

                container.setVisibility(View.VISIBLE);
            }
        });

        return bannerView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerView != null) {
            bannerView.destroy();
            // Set to null so later lifecycle calls skip the destroyed banner.
            bannerView = null;
        }
    }


    @Override
    public void show(Context context, FrameLayout container, int adsFlag) {
        if (adsFlag == 1) {
            showWithMargin(context, container);
        } else if (adsFlag == 2) {
            showPlain(context, container);
        }
    }

}
