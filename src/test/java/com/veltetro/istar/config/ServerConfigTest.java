package com.veltetro.istar.config;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.ads.AdManager;
import com.veltetro.istar.model.IStarCalendarBanner;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.support.ImageLoader;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.calendar.CalendarPagerAdapter2;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;
import com.veltetro.istar.util.DateUtils2;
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
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 13: the server's config applied, cached, and shown at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final int year = DateUtils2.getCurrentYear();

    @Before
    public void forgetEarlierConfig() {
        // DataManager lives as long as the process; this start's config comes from the server.
        DataManager.getInstance().setConfig(new IStarCalendarBanner());
        DataManager.getInstance().setViewModel(null);
        DataManager.getInstance().weatherInfos.clear();
    }

    @Test
    public void configIsAppliedCachedAndShownAtTheNextStart() throws Exception {
        ActivityController<IStartActivity> first = AppHost.launch();
        IStartActivity activity = first.get();
        String holidayFile = "/config_cache_holiday" + year;
        // The service's refresh comes 5 s after it starts.
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(holidayFile).isEmpty()
                && !FileUtils.readFile("/istar-file/config_cache_calendar_banner").isEmpty()
                && PreferenceUtils.getBoolean2(app, "ad-show")
                && new ImageLoader().getCachedBitmap(PreferenceUtils.getLoadingFirst(app)) != null, 20000));
        assertTrue(AdManager.getInstance().getShowAd());
        assertEquals(3, DataManager.getInstance().getViewModel().getLineLst().size());

        // The year's holidays mark the grid: the month of the next one (else the last) shown.
        JSONObject holidays = new JSONObject(FileUtils.readFile(holidayFile));
        assertEquals(holidays.getJSONArray("a").length(), DataManager.getInstance().getWeather(year).getHolidays().size());
        LocalDate holiday = null;
        for (int i = 0; i < holidays.getJSONArray("a").length(); i++) {
            holiday = LocalDate.parse(year + "-" + holidays.getJSONArray("a").getString(i));
            if (!holiday.isBefore(LocalDate.now())) {
                break;
            }
        }
        VScrollerView months = (VScrollerView) activity.findViewById(R.id.vs_calendar_month);
        months.setCurrentItem(CalendarPagerAdapter2.initialPosition + holiday.getMonthValue() - 1 - Calendar.getInstance().get(Calendar.MONTH));
        AppHost.run(200);
        assertEquals(0, findDay(months, holiday).getCalendarCache().holidays);

        // Next start: the first image on the splash, the banner on the day header.
        first.pause().stop().destroy();
        IStartActivity next = AppHost.launch().get();
        Drawable splash = ((ImageView) next.findViewById(R.id.rl_loading).findViewById(R.id.img_loading)).getDrawable();
        assertTrue(((BitmapDrawable) splash).getBitmap().sameAs(new ImageLoader().getCachedBitmap(PreferenceUtils.getLoadingFirst(app))));
        ImageView banner = (ImageView) next.findViewById(R.id.img_scale_calendar);
        JSONObject shown = todaysBanner(new JSONObject(FileUtils.readFile("/istar-file/config_cache_calendar_banner")));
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
        String today = LocalDate.now().toString();
        JSONObject shown = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.optString("stime", "1907-01-01").compareTo(today) <= 0 && item.optString("etime", "3000-01-01").compareTo(today) >= 0) {
                shown = item;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    private static CalendarView findDay(View view, LocalDate date) {
        if (view instanceof CalendarView && view.isShown()) {
            CalendarView cell = (CalendarView) view;
            if (cell.getCalendarCache().year == date.getYear() && cell.getCalendarCache().month == date.getMonthValue()
                    && cell.getCalendarCache().day == date.getDayOfMonth()) {
                return cell;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView found = findDay(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
