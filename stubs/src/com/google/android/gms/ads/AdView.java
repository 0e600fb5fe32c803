// Stand-in for Google Mobile Ads: the banner ad view, showing the "广告" placeholder of BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
