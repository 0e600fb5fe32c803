package com.veltetro.istar.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 天气图标网页视图: a transparent WebView in the weather header that shows the icon page
 * FileUtils.getWeatherIconPath picks for the weather's kind, over the header's background image.
 */
public class IStarWeatherWebView extends WebView {

    public IStarWeatherWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // An icon page may animate with script.
        getSettings().setJavaScriptEnabled(true);
    }
}
