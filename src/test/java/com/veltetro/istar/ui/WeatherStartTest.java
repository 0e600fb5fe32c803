/*
 * Starts the app with a city saved as a search pick, waits for that city's weather to reach the
 * cache file, and checks the calendar header and the month grid's weather page against it. The
 * cached JSON supplies every expected value, so the test holds no copy of the server's answer. A
 * second start, with HTTP sent to a port where nothing listens, must show the same header from the
 * cache alone and keep it after a second of host time.
 */
package com.veltetro.istar.ui;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.view.WeatherDayView;
import com.veltetro.istar.ui.view.WthAnimSurfaceView;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The weather of the current city and its header: the saved city's weather from the server, then from the cache at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherStartTest {
    /**
     * The file the weather answer is written to. Read through FileUtils, it holds city_id, weather
     * and aqi objects.
     */
    static final String CACHE = "/istar-file/weather_cache_abcd";

    /** A city picked by search, saved as the app saves it and read back as IStarApplication reads it. */
    static void saveCity(String id, String name) {
        // Saving the city and reading it back through PreferenceUtils before handing it to the
        // DataManager singleton means the app starts with the object as it comes out of
        // preferences, not the one built here.
        Application app = RuntimeEnvironment.getApplication();
        IStarCity city = new IStarCity();
        city.setCityID(id);
        city.setName(name);
        city.setLabel("search");
        PreferenceUtils.saveObject(app, "city_obj", city);
        DataManager.getInstance().setCity((IStarCity) PreferenceUtils.getObject(app, "city_obj"));
    }

    /**
     * Searches inside the header pager only, so the ID finds the header's TextView on whichever
     * pager page holds it.
     */
    static String text(IStartActivity activity, int id) {
        return ((TextView) activity.findViewById(R.id.vp_calendar_top).findViewById(id)).getText().toString();
    }

    /**
     * Ends the header's rain or snow drawing thread. The host's surface has no canvas, so the
     * thread never draws, and its sleeps move the host's clock on while it runs.
     */
    static void stopParticles(IStartActivity activity) {
        ((WthAnimSurfaceView) activity.findViewById(R.id.sf_animate_container)).clear();
    }

    /**
     * Binding port 0 lets the system choose a free port. The socket is closed on return, so
     * nothing listens on the returned number and a connection to it is refused.
     */
    static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Test
    public void savedCityWeatherFillsHeaderGridAndCacheThenShowsFromCacheAtNextStart() throws Exception {
        saveCity("01010101", "北京");
        ActivityController<IStartActivity> first = AppHost.launch();
        IStartActivity activity = first.get();
        // Waits within a budget of 20000 on the host clock until the app has written a non-empty
        // cache; not getting there fails the test.
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(CACHE).isEmpty(), 20000));
        JSONObject answer = new JSONObject(FileUtils.readFile(CACHE));
        JSONObject weather = answer.getJSONObject("weather");
        assertEquals("01010101", answer.getString("city_id"));
        assertHeader(activity, answer);

        // The grid's weather page: today's cell shows today's forecast.
        JSONObject today = weather.getJSONArray("wk").getJSONObject(0);
        List<String> cells = new ArrayList<>();
        collectWeatherCells(activity.findViewById(R.id.vs_calendar_month), cells);
        // Builds today's range as min/max with a degree sign, so min 3 and max 12 give "3/12°".
        // Looks up the weather code's name in the answer's own config.
        String range = today.getString("min") + "/" + today.getString("max") + "°", kind = kindName(weather, today.getString("wt"));
        // At least one shown cell must contain both strings; the failure message lists every
        // collected cell.
        assertTrue(cells.toString(), cells.stream().anyMatch(c -> c.contains(range) && c.contains(kind)));

        // Next start, the server out of reach: the header comes from the cache file.
        stopParticles(activity);
        // The first activity is torn down only after its particle thread has ended, so the
        // thread's sleeps no longer move the clock during the second start.
        first.pause().stop().destroy();
        // Keeps the old value to restore in finally, then sends HTTP through a port with no
        // listener so the weather refresh cannot reach the server.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", closedPort());
        try {
            IStartActivity next = AppHost.launch().get();
            // Checked right after launch, so the header must already come from the cache file.
            assertHeader(next, answer);
            // After a second of host time, the failed refresh must not have changed the header or
            // shown the no-weather view.
            AppHost.run(1000);
            assertHeader(next, answer);
            stopParticles(next);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    private static void assertHeader(IStartActivity activity, JSONObject answer) throws Exception {
        JSONObject weather = answer.getJSONObject("weather");
        JSONObject aqi = answer.getJSONObject("aqi");
        assertEquals(weather.getString("tp"), text(activity, R.id.tv_weather_tem));
        assertEquals(weather.getString("min") + "/" + weather.getString("max") + "°", text(activity, R.id.tv_weather_range));
        assertEquals(kindName(weather, weather.getString("wt")), text(activity, R.id.tv_weather_des));
        assertEquals(weather.getString("city"), text(activity, R.id.tv_location));
        assertEquals(weather.getString("pinyin"), text(activity, R.id.tv_location_en));
        assertEquals("AQI:" + aqi.getString("aqi") + " PM2.5:" + aqi.getString("pm25"), text(activity, R.id.tv_aqi_pm));
        // The AQI and PM2.5 numbers each carry one colour span, and both take the band colour of
        // the AQI value alone.
        Spanned aqiPm = (Spanned) ((TextView) activity.findViewById(R.id.tv_aqi_pm)).getText();
        ForegroundColorSpan[] spans = aqiPm.getSpans(0, aqiPm.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        int band = bandColor(aqi.getInt("aqi"));
        for (ForegroundColorSpan span : spans) {
            assertEquals(band, span.getForegroundColor());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_weather).getVisibility());
    }

    /**
     * Maps an AQI value to the colour the app is expected to use. The upper bounds are strict: 49
     * gets the first colour, 50 through 99 the second, and 300 or more the last.
     */
    private static int bandColor(int aqi) {
        return aqi < 50 ? Color.rgb(102, 204, 0) : aqi < 100 ? Color.rgb(251, 209, 42) : aqi < 150 ? Color.rgb(254, 136, 0)
                : aqi < 200 ? Color.rgb(204, 0, 0) : aqi < 300 ? Color.rgb(150, 4, 83) : Color.rgb(98, 0, 30);
    }

    /** The kind's name from the answer's own config. */
    static String kindName(JSONObject weather, String code) throws Exception {
        JSONArray config = weather.getJSONArray("config");
        for (int i = 0; i < config.length(); i++) {
            if (config.getJSONObject(i).getString("code").equals(code)) {
                return config.getJSONObject(i).getString("name");
            }
        }
        // An unknown code fails the test instead of returning a name.
        throw new AssertionError("no kind " + code);
    }

    /**
     * Walks the tree depth first and adds one string per shown WeatherDayView, made of its child
     * TextViews' texts joined with spaces. It does not descend into such a cell, and isShown skips
     * cells on hidden pages or under hidden parents.
     */
    private static void collectWeatherCells(View view, List<String> cells) {
        if (view instanceof WeatherDayView && view.isShown()) {
            StringBuilder texts = new StringBuilder();
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    texts.append(((TextView) group.getChildAt(i)).getText()).append(' ');
                }
            }
            cells.add(texts.toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWeatherCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
