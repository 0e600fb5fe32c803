// Stand-in for Google Mobile Ads: an ad's size in dp, which the placeholder ad views take.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * The standard 320x50 banner.
     */
    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
