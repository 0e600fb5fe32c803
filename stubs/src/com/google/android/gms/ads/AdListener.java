// Stand-in for Google Mobile Ads: the ad view's listener; a() is called once the placeholder ad is loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The ad has loaded.
     */
    public void a() {
    }
}
