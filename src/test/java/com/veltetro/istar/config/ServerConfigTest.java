/*
 * Starts the app against the stub server and waits for the service's config refresh to write its
 * caches, then checks the values applied in memory. It stops the activity and launches again to
 * check that the splash image and the day header's banner come from those caches. todaysBanner
 * picks the banner item the test expects for today.
 */
package com.veltetro.istar.config;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.ads.AdManager;
import com.veltetro.istar.model.IStarCalendarBanner;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.support.ImageLoader;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The server's config: holidays, calendar banner, cards, first image and ad switch applied, cached, and shown at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current year names the holiday cache file and selects the holidays checked.
     */
    private final int year = DateUtils.getCurrentYear();

    @Before
    public void forgetEarlierConfig() {
        // DataManager lives as long as the process; this start's config comes from the server.
        DataManager.getInstance().setCalendarBanner(new IStarCalendarBanner());
        DataManager.getInstance().setViewModel(null);
        DataManager.getInstance().holidays.clear();
    }

    @Test
    public void configIsAppliedCachedAndShownAtTheNextStart() throws Exception {
        ActivityController<IStartActivity> first = AppHost.launch();
        IStartActivity activity = first.get();
        // With year 2025 the file is /config_cache_holiday2025; the wait that follows needs this
        // file, the banner file, the ad-show preference and the splash bitmap cached under the
        // saved first-image address all present within 20 seconds.
        String holidayFile = "/config_cache_holiday" + year;
        // The service's refresh comes 5 s after it starts.
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(holidayFile).isEmpty()
                && !FileUtils.readFile("/istar-file/config_cache_calendar_banner").isEmpty()
                && PreferenceUtils.getBoolean(app, "ad-show")
                && new ImageLoader().getCachedBitmap(PreferenceUtils.getLoadingFirst(app)) != null, 20000));
        // The saved ad-show preference must match AdManager's live flag.
        assertTrue(AdManager.getInstance().getShowAd());
        // The config's cards are expected as three entries in the view model.
        assertEquals(3, DataManager.getInstance().getViewModel().getLineLst().size());

        // The holidays applied must number as many as the cached file's array "a".
        JSONObject holidays = new JSONObject(FileUtils.readFile(holidayFile));
        assertEquals(holidays.getJSONArray("a").length(), DataManager.getInstance().getHoliday(year).getHolidays().size());

        // Next start: the first image on the splash, the banner on the day header.
        first.pause().stop().destroy();
        IStartActivity next = AppHost.launch().get();
        Drawable splash = ((ImageView) next.findViewById(R.id.rl_loading).findViewById(R.id.img_loading)).getDrawable();
        // sameAs compares size, config and pixels, so the splash must show the very image cached
        // under the first-image address.
        assertTrue(((BitmapDrawable) splash).getBitmap().sameAs(new ImageLoader().getCachedBitmap(PreferenceUtils.getLoadingFirst(app))));
        ImageView banner = (ImageView) next.findViewById(R.id.img_scale_calendar);
        JSONObject shown = todaysBanner(new JSONObject(FileUtils.readFile("/istar-file/config_cache_calendar_banner")));
        // A banner of type url is an image loaded into the view; any other type carries a colour
        // string in its url field, which becomes the view's background colour.
        if ("url".equals(shown.getString("type"))) {
            assertTrue(AppHost.runUntil(() -> banner.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) banner.getDrawable()).getBitmap() != null, 10000));
            Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
            assertTrue(image.getWidth() > 1);
        } else {
            assertEquals(android.graphics.Color.parseColor(shown.getString("url")), ((ColorDrawable) banner.getBackground()).getColor());
        }
    }

    /** The last item whose dates cover today. */
    private static JSONObject todaysBanner(JSONObject banner) throws Exception {
        JSONArray list = banner.getJSONArray("list");
        // LocalDate.toString gives yyyy-MM-dd, and fixed-width dates in that form compare as
        // strings in date order.
        String today = LocalDate.now().toString();
        JSONObject shown = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // A missing stime or etime defaults to a far earlier or later date, leaving the item
            // open on that side; a later match replaces an earlier one.
            if (item.optString("stime", "1907-01-01").compareTo(today) <= 0 && item.optString("etime", "3000-01-01").compareTo(today) >= 0) {
                shown = item;
            }
        }
        // An empty list, or no item covering today, fails the test here.
        assertNotNull(shown);
        return shown;
    }
}
