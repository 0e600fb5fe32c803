/*
 * A WebView with both scroll bars hidden and JavaScript on, built from layout XML through the
 * two-argument constructor.
 */
package com.veltetro.istar.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 天气图标网页视图: the WebView in the weather header (WeatherTopLayout makes it transparent) that shows the icon page
 * FileUtils.getWeatherIconPath picks for the weather's kind, over the header's background image.
 */
public class IStarWeatherWebView extends WebView {

    public IStarWeatherWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // An icon page may animate with script.
        getSettings().setJavaScriptEnabled(true);
    }
}
