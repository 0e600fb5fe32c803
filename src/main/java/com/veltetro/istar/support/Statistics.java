/*
 * Forwards a custom event id and label to the Baidu StatService library, passing 1 as the count.
 */
package com.veltetro.istar.support;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度事件统计
 */
public class Statistics {

    public static void eventBaiDuStatics(Context context, String eid,
                                         String label) {
        StatService.onEvent(context, eid, label, 1);
    }
}
