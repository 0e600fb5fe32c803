/*
 * Holds the process-wide ad switch. getInstance lazily creates a single AdManager. init reads the
 * "ad-show" preference, with false as the default argument, and fills a list with three
 * CounterState entries: 100, 101 and 102. setShowAd changes only the in-memory flag that
 * AdDispatcher reads.
 */
package com.veltetro.istar.ads;

import android.content.Context;

import com.veltetro.istar.model.CounterState;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static AdManager instance;
    private List<CounterState> adList;
    //广告显示控制
    private boolean showAd = false;

    public static AdManager getInstance() {
        if (instance == null || !(instance instanceof AdManager)) {
            instance = new AdManager();
        }

        return instance;
    }


    public void init(Context context) {

        // A fresh list on each call, so calling init again drops the earlier entries instead of
        // adding duplicates.
        adList = new ArrayList<>();
        addDefaultAds();
        this.showAd = PreferenceUtils.getBoolean(context, "ad-show", false);

        Logger.debug("ad-config"," show ad:"+this.showAd);

    }


    public void addDefaultAds() {
        adList.add(new CounterState(100));
        adList.add(new CounterState(101));
        adList.add(new CounterState(102));
    }

    public boolean getShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
