// Stand-in for Google Mobile Ads: the ad's video controller; the placeholder ad has no video, so it reports none and never calls back.
package com.google.android.gms.ads;

public class VideoController {

    public abstract static class VideoLifecycleCallbacks {

        /**
         * The video has ended.
         */
        public void a() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Whether the ad has video content.
     */
    public boolean b() {
        return false;
    }
}
