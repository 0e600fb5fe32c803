/*
 * Covers the main activity's weather retries and refreshes. One test sends a weather request for
 * 拉萨 ahead of launch, so most of the server's city_code 1 window passes before start. It then
 * expects the activity's retries to end with the weather shown. The other test caches an answer
 * for 北京 and rewrites it as two-hour-old rain. It launches with http.proxyPort pointed at a closed
 * port, so the refresh fails, and checks the expired mark, the connect_failed toast and the
 * refresh button. It then pauses and resumes with the port restored and expects a newer answer to
 * replace the cache.
 */
package com.veltetro.istar.ui;

import android.view.View;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.veltetro.istar.ui.WeatherStartTest.CACHE;
import static com.veltetro.istar.ui.WeatherStartTest.closedPort;
import static com.veltetro.istar.ui.WeatherStartTest.saveCity;
import static com.veltetro.istar.ui.WeatherStartTest.stopParticles;
import static com.veltetro.istar.ui.WeatherStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The weather's retries and refreshes: a city not ready yet, a failed request, an hour-old weather. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherRefreshTest {

    @Test
    public void cityCodeOneIsAskedAgainUntilTheWeatherIsReady() {
        // The stub's 拉萨 answers city_code 1 for 5 s after its first request. Asked 3 s before the
        // start, as the host's clock may run ahead of the stub's while the activity starts.
        AppHost.run(0); // the stub server up
        // Only state-3 values are collected, so the wait below knows the early request was
        // answered.
        List<Object> asked = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("c", "01013101");
        DataManager.getInstance().getWeatherInfo((state, code, type, value, tag) -> {
            if (state == 3) {
                asked.add(value);
            }
        }, 4, params);
        assertTrue(AppHost.runUntil(() -> !asked.isEmpty(), 10000));
        // With a 5 s window from the first request and 3000 ms waited here, about 2 s of city_code
        // 1 answers remain when the activity asks, so at least one retry is needed.
        AppHost.run(3000);
        saveCity("01013101", "拉萨");
        IStartActivity activity = AppHost.launch().get();
        // The retries must end with a cached answer within 15000 ms; tv_no_weather hidden then
        // shows the weather is on screen.
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(CACHE).isEmpty(), 15000));
        assertEquals("拉萨", text(activity, R.id.tv_location));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_weather).getVisibility());
        stopParticles(activity);
    }

    @Test
    public void hourOldRainFromCacheFailedRequestThenResumeAsksAgain() throws Exception {
        saveCity("01010101", "北京");
        ActivityController<IStartActivity> first = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(CACHE).isEmpty(), 20000));
        stopParticles(first.get());
        // The first launch only fills the cache; it is torn down before the cache is edited.
        first.pause().stop().destroy();

        // The cached answer as it would be two hours later, its kind rain.
        JSONObject answer = new JSONObject(FileUtils.readFile(CACHE));
        // 2 * 3600 * 1000 = 7200000 ms back; g_time is kept in seconds, hence old / 1000.
        long old = System.currentTimeMillis() - 2 * 3600 * 1000L;
        answer.put("g_time", old / 1000);
        JSONObject weather = answer.getJSONObject("weather");
        // ut carries the same moment as a local date-time string.
        weather.put("ut", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old)));
        // wt 07 with cycleType 2 is what the surface shows as Rain below.
        weather.put("wt", "07");
        weather.put("cycleType", 2);
        FileUtils.writeFile(CACHE, answer.toString());

        String port = System.getProperty("http.proxyPort");
        // Every request from this launch goes to a closed port and fails; the old port is restored
        // in finally so later requests reach the server again.
        System.setProperty("http.proxyPort", closedPort());
        ActivityController<IStartActivity> next;
        IStartActivity activity;
        try {
            next = AppHost.launch();
            activity = next.get();
            // Shown from the cache: expired, and the rain's particles are drawn.
            View surface = activity.findViewById(R.id.sf_animate_container);
            assertEquals("Rain", ReflectionHelpers.getField(surface, "weather").toString());
            // drawThread alive means the rain's particles are being drawn.
            assertTrue(((Thread) ReflectionHelpers.getField(surface, "drawThread")).isAlive());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_expire).getVisibility());
            // The request for newer weather fails: its message and the refresh button.
            assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
            assertEquals(activity.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_refresh).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // Paused, then its surface gone: the rain's drawing thread ends.
        Thread draw = (Thread) ReflectionHelpers.getField(activity.findViewById(R.id.sf_animate_container), "drawThread");
        // Pausing and then removing the surface must end the draw thread within 2000 ms.
        next.pause();
        stopParticles(activity);
        draw.join(2000);
        assertFalse(draw.isAlive());

        // Resumed with the weather over an hour old: asked again, and the answer replaces it.
        next.resume();
        // A g_time more than 3600 s past the rewritten one can only come from a new answer.
        assertTrue(AppHost.runUntil(() -> cachedTime() > old / 1000 + 3600, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_expire).getVisibility());
        // The shown temperature must equal the tp of the newly cached weather.
        assertEquals(new JSONObject(FileUtils.readFile(CACHE)).getJSONObject("weather").getString("tp"), text(activity, R.id.tv_weather_tem));
        stopParticles(activity);
    }

    /**
     * Returns 0 while the cache is empty or not JSON, so the wait keeps polling instead of
     * throwing.
     */
    private static long cachedTime() {
        try {
            return new JSONObject(FileUtils.readFile(CACHE)).getLong("g_time");
        } catch (Exception e) {
            return 0;
        }
    }
}
