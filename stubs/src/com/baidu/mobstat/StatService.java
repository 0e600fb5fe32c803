// Stand-in for Baidu's statistics SDK: takes the app's settings, page and event calls and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean withChannel) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }
}
