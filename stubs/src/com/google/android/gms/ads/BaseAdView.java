// Stand-in for Google Mobile Ads: the placeholder ad view both ad views share, a "广告" label on a solid background; a load reports it to the AdListener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BaseAdView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    private final Runnable loaded = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.a();
            }
        }
    };

    BaseAdView(Context context) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.width * density));
        setMinHeight((int) (size.height * density));
    }

    /**
     * The id is ignored and loadAd works without one, unlike Google Mobile Ads, which throws if no
     * ad unit id is set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The listener hears of the load after this returns.
     */
    public void loadAd(AdRequest request) {
        handler.post(loaded);
    }

    /**
     * Resume.
     */
    public void a() {
    }

    /**
     * Pause.
     */
    public void b() {
    }

    /**
     * Destroy: a load not yet reported is dropped.
     */
    public void c() {
        handler.removeCallbacks(loaded);
    }
}
