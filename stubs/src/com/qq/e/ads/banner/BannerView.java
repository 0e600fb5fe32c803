// Stand-in for Tencent's ad SDK: the banner view, a "广告" placeholder on a solid background; loadAD() reports it to the listener on the main looper.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;

    private final Runnable received = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onADReceiv();
            }
        }
    };

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears of the banner after this returns.
     */
    public void loadAD() {
        // A banner is always reported, so onNoAD never comes, unlike Tencent's SDK, which calls it
        // when no ad can be served.
        handler.post(received);
    }

    /**
     * A load not yet reported is dropped.
     */
    public void destroy() {
        handler.removeCallbacks(received);
    }
}
