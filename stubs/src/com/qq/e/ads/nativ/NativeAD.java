// Stand-in for Tencent's ad SDK: loadAD() hands the listener, on the main looper, a list of one placeholder ad titled "广告" with no images.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAD {

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef data);

        void onADError(NativeADDataRef data, int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * One placeholder is loaded whatever the count; the listener hears of it after this returns.
     */
    public void loadAD(int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only onADLoaded is ever called, unlike Tencent's SDK, which also calls onNoAD
                // when no ad is served and reports status changes and errors.
                listener.onADLoaded(Collections.<NativeADDataRef>singletonList(new Placeholder()));
            }
        });
    }

    /**
     * A web ad (not an app) with no images; the caller's image loads get null urls and load nothing.
     */
    private static class Placeholder implements NativeADDataRef {

        @Override
        public String getTitle() {
            return "广告";
        }

        @Override
        public String getDesc() {
            return "广告";
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public String getImgUrl() {
            return null;
        }

        @Override
        public boolean isAPP() {
            return false;
        }

        @Override
        public int getAPPStatus() {
            return 0;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public void onExposured(View view) {
        }

        @Override
        public void onClicked(View view) {
        }
    }
}
