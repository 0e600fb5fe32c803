/*
 * Exercises WebActivity, the in-app page: opening it from the weather header's AQI area, which
 * request headers go with the loaded URL, how a page error swaps in a reload view, and how the
 * progress bar, the JavaScript bridge, back and close behave. Each case builds the activity from
 * an Intent with a url extra. It then works through Robolectric's ShadowWebView, calling the
 * WebViewClient and WebChromeClient callbacks by hand, since no page really loads.
 */
package com.veltetro.istar.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.view.MyProgressBar;
import com.veltetro.istar.webview.IStarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs with AppHost's HostGeocoder shadow, which the first test relies on through
 * AppHost.setLocation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class WebActivityTest {

    /**
     * Only builds the controller. Callers pick create(), which already loads the URL, or setup(),
     * which also takes the activity through resume.
     */
    private static ActivityController<WebActivity> page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent);
    }

    @Test
    public void opensFromTheWeatherHeaderWithTitleAndCityHeader() {
        AppHost.setLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        IStartActivity main = AppHost.launch().get();
        // The header click needs a current city, so the test waits until the start has found one.
        assertTrue(AppHost.runUntil(() -> main.currentCity != null, 15000));
        main.findViewById(R.id.ly_aqi_container).performClick();
        // The click only starts WebActivity; the test takes that Intent and builds the page from
        // it.
        Intent aqi = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), aqi.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, aqi).create().get();
        assertEquals("空气质量", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView shadow = shadowOf((IStarWebView) web.findViewById(R.id.web_istar));
        assertEquals("http://weather.example/weather/air", shadow.getLastLoadedUrl());
        // The page gets the current city's ID in header c but none of the install headers, because
        // its host is not the app's own.
        assertEquals("01013401", shadow.getLastAdditionalHttpHeaders().get("c"));
        assertFalse(shadow.getLastAdditionalHttpHeaders().containsKey("X-Device-Id"));
    }

    @Test
    public void installHeadersGoToTheOwnHostOnlyAndAnErrorReloads() {
        // Upper-case letters in the host still count as the app's own host, so the install headers
        // are sent.
        WebActivity own = page("http://API.App-Server.Example/news").create().get();
        Map<String, String> headers = shadowOf((IStarWebView) own.findViewById(R.id.web_istar)).getLastAdditionalHttpHeaders();
        assertEquals(DataManager.getInstance().deviceId, headers.get("X-Device-Id"));
        assertEquals("V1.0.1005", headers.get("X-App-Version"));
        // A host that merely shares the text app-server.example gets no headers at all.
        WebActivity other = page("http://xapp-server.example/news").create().get();
        assertTrue(shadowOf((IStarWebView) other.findViewById(R.id.web_istar)).getLastAdditionalHttpHeaders().isEmpty());

        WebActivity web = page("http://service.example/plugins/news/front").setup().get();
        IStarWebView webView = (IStarWebView) web.findViewById(R.id.web_istar);
        View error = web.findViewById(R.id.rl_error_container);
        // An image of the page failing leaves the page shown.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The older callback, given the page's own URL, counts as the page failing, so the error
        // view replaces the web view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR", "http://service.example/plugins/news/front");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("加载失败，点击重新加载", ((TextView) web.findViewById(R.id.btn_error_back)).getText().toString());
        // Tapping the error view reloads exactly once and puts the web view back.
        error.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void progressBackCloseAndThePageTurningTheScreen() throws Exception {
        WebActivity web = page("http://service.example/plugins/video/front").setup().get();
        IStarWebView webView = (IStarWebView) web.findViewById(R.id.web_istar);
        ShadowWebView shadow = shadowOf(webView);
        MyProgressBar progress = (MyProgressBar) web.findViewById(R.id.pg_loading);
        shadow.getWebViewClient().onPageStarted(webView, "http://service.example/plugins/video/front", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        // Progress 100 hides the bar after a delay rather than at once, hence the wait.
        assertTrue(AppHost.runUntil(() -> progress.getVisibility() == View.GONE, 5000));
        assertTrue(progress.getProgress() >= 100);
        // A link followed in the same screen: the faded bar shows again.
        shadow.getWebViewClient().onPageStarted(webView, "http://service.example/plugins/video/live", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar shows again with no animation attached, so nothing from the earlier fade is
        // still running on it.
        assertNull(progress.getAnimation());

        Object bridge = shadow.getJavascriptInterface("IStarApp");
        // The bridge object is reached by reflection. setLandscape takes a primitive boolean, as
        // page JavaScript would pass it.
        ReflectionHelpers.callInstanceMethod(bridge, "setLandscape", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The orientation changes after the call returns, not during it, hence the wait.
        assertTrue(AppHost.runUntil(() -> web.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 2000));

        shadow.pushEntryToHistory("http://service.example/plugins/video/front");
        shadow.pushEntryToHistory("http://service.example/plugins/video/live");
        // With two history entries, the first back tap steps the page back instead of closing the
        // activity.
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // Nothing is left to go back to, so this tap finishes the activity.
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());

        WebActivity other = page("http://service.example/plugins/video/front").setup().get();
        shadowOf((IStarWebView) other.findViewById(R.id.web_istar)).pushEntryToHistory("http://service.example/a");
        shadowOf((IStarWebView) other.findViewById(R.id.web_istar)).pushEntryToHistory("http://service.example/b");
        // Close finishes the activity even with history left to go back through.
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }
}
