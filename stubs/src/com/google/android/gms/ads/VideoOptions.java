// Stand-in for Google Mobile Ads: video options; the placeholder ad has no video, so they are taken and not used.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /**
         * Start muted.
         */
        public Builder a(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
