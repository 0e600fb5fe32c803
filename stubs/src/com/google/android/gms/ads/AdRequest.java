// Stand-in for Google Mobile Ads: an ad request; the placeholder ad views need nothing from it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
