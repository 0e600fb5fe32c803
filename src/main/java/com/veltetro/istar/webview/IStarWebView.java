/*
 * Connects page script to the hosting screen. The constructor enables JavaScript and registers a
 * Bridge object, and a page call to setLandscape is logged and handed on to the WebObserver given
 * through setWebObs. The observer field is read only when the posted task runs on the UI thread,
 * not at the moment the page calls.
 */
package com.veltetro.istar.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltetro.istar.util.Logger;

/**
 * 网页视图 of WebActivity. JavaScript is on, since the activity calls javascript: URLs. The page
 * asks for landscape or portrait through the bridge object IStarApp, as
 * IStarApp.setLandscape(true); the page defines IStar itself for onResume and onPause.
 */
public class IStarWebView extends WebView {

    private WebObserver webObs;

    public IStarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface are reachable from the page on Android 4.2 and
        // later, so setLandscape is the bridge's whole surface.
        addJavascriptInterface(new Bridge(), "IStarApp");
    }

    public void setWebObs(WebObserver webObs) {
        this.webObs = webObs;
    }

    public interface WebObserver {
        void setLandscape(boolean landscape);
    }

    /**
     * Bridge calls arrive on the WebView's own thread; the observer is called on the UI thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void setLandscape(final boolean landscape) {
            Logger.debug("IStarWebView", "webview--->setLandscape " + landscape);
            // View.post queues the task on the UI thread's message queue, where the observer may
            // touch views and the activity.
            post(new Runnable() {
                @Override
                public void run() {
                    webObs.setLandscape(landscape);
                }
            });
        }
    }
}
