package com.veltetro.istar.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdProvider {

    /**
     * @param context
     * @param container
     * @param adsFlag 1: 带边距样式, 2: 简洁样式
     */
    public abstract void show(Context context, FrameLayout container, int adsFlag);

    /**
     * These lifecycle hooks do nothing here; subclasses override only the ones they need.
     */
    public void onPause() {
    }

    public void onResume() {

    }

    public void onDestroy() {
    }

}
