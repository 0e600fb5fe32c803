/*
 * Robolectric tests of the home screen's day header. Each test starts from this month's page,
 * opened by launchAtHome. The first test taps a day other than today and checks that the header's
 * images, its ganzhi and lunar text and the yi/ji texts match what DateUtils, CalendarData and
 * LunarAlmanac compute for that date. It then opens the yi/ji dialog and checks its size and
 * contents. The second test goes back to today in two ways: a double tap on the first bottom tab,
 * done both before and after a swipe to the next month, and a tap on the header date. Expected
 * values come from the same utility classes, so these tests check the wiring rather than the
 * almanac values.
 */
package com.veltetro.istar.ui.fragment;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;
import com.veltetro.istar.util.CalendarData;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.LunarAlmanac;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import static com.veltetro.istar.ui.fragment.MonthPages.cells;
import static com.veltetro.istar.ui.fragment.MonthPages.launchAtHome;
import static com.veltetro.istar.ui.fragment.MonthPages.page;
import static com.veltetro.istar.ui.fragment.MonthPages.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day header: a tapped day's detail and yi/ji dialog, and the ways back to today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class DayHeaderTest {

    /**
     * Set again before each test by start(), so no state is carried from one test to the next.
     */
    private IStartActivity activity;
    private VScrollerView months;

    /**
     * launchAtHome returns only once the pager is laid out and its shown page holds all 42 cells,
     * so cellOf can be used right away.
     */
    @Before
    public void start() {
        activity = launchAtHome();
        months = (VScrollerView) activity.findViewById(R.id.vs_calendar_month);
    }

    @Test
    public void dayTapFillsTheDayHeaderAndYiJiOpensTheDialog() {
        Calendar today = Calendar.getInstance();
        // Day 1 of this month is used, or day 2 when today is the 1st, so the tapped date never
        // equals today and any change in the header must come from the tap.
        Calendar date = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // On the plain page the header above the grid is the day header.
        swipe(months, -400, 0);
        // Searches only the page now shown and throws AssertionError if the date is not on it.
        CalendarView cell = cellOf(date);
        AppHost.tap(cell);

        // Calendar months start at 0, so one is added to match DateUtils and the cache fields
        // compared in cellOf.
        int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH) + 1, d = date.get(Calendar.DAY_OF_MONTH);
        // The cell's child tagged "mth" must now carry the picked background; the shadow reports
        // the resource id that the drawable was created from.
        assertEquals(R.drawable.cycle_black_bg, shadowOf(((TextView) cell.findViewWithTag("mth")).getBackground()).getCreatedFromResId());
        // Day images are named by a two-digit day, so the 2nd gives day_02.
        assertEquals(drawable(String.format("day_%02d", d)), imageOf(R.id.img_day_cal));
        // Calendar counts Sunday=1 to Saturday=7; this maps Monday to 1 and Sunday to 7, so Monday
        // (2) gives week_1.
        int week = date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : date.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(drawable("week_" + week), imageOf(R.id.img_week));
        Map<String, Integer> lunar = DateUtils.solarToLunar(y, m, d);
        Map<String, String> ganzhi = CalendarData.getInstance().buildCalendarMap(y, m, d, lunar.get("y"), lunar.get("m"), lunar.get("d"));
        // A negative lunar month is a leap month: it gets the 闰 prefix, and its absolute value
        // indexes the zero-based names, so -6 reads lunarMonthNames[5].
        String lunarDate = (lunar.get("m") < 0 ? "闰" : "") + DateUtils.lunarMonthNames[Math.abs(lunar.get("m")) - 1]
                + DateUtils.lunarDayNames[lunar.get("d") - 1];
        assertEquals(ganzhi.get("year") + "年【" + ganzhi.get("sx") + "年】\n" + ganzhi.get("month") + "月 "
                + ganzhi.get("day") + "日\n" + lunarDate, text(activity.findViewById(R.id.tv_calendar_des)));
        // getYiJi joins the two lists with ¤: index 0 is yi and index 1 is ji.
        String[] yiji = new LunarAlmanac().getYiJi(y, m, d).split("¤");
        assertEquals(yiji[0], text(activity.findViewById(R.id.tv_yi)));
        assertEquals(yiji[1], text(activity.findViewById(R.id.tv_ji)));

        AppHost.tap(activity.findViewById(R.id.rl_yj_container));
        // Robolectric keeps the most recently created dialog, which is the one the tap just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected width is 300dp in pixels: at xhdpi the density is 2, so it is 600, with a
        // tolerance of one pixel.
        assertEquals(300 * activity.getResources().getDisplayMetrics().density, dialog.getWindow().getDecorView().getWidth(), 1);
        // The dialog title pads month and day to two digits, so 2 March 2026 reads 2026年03月02日.
        assertEquals(String.format("%d年%02d月%02d日", y, m, d), text(dialog.findViewById(R.id.tv_calendar_tips)));
        assertEquals(yiji[0], text(dialog.findViewById(R.id.tv_yi)));
        assertEquals(yiji[1], text(dialog.findViewById(R.id.tv_ji)));
    }

    @Test
    public void doubleTapOnTheCalendarTabOrTheHeaderDateComesBackToToday() {
        Calendar today = Calendar.getInstance();
        // The first child of the bottom container is the calendar tab.
        View tab = ((ViewGroup) activity.findViewById(R.id.ly_bottom_container)).getChildAt(0);
        // Right after the start, with only this month and its neighbours built.
        long t = SystemClock.uptimeMillis();
        // Both taps are stamped from one base time t, 150 ms apart, so they count as a double tap
        // however long the first one takes to run.
        AppHost.tap(tab, t);
        AppHost.tap(tab, t + 150);
        assertTodayShown(today);

        swipe(months, 0, -400);
        // With a 0-based month, (month + 1) % 12 + 1 is the next month as 1 to 12: December (11)
        // gives 1 and June (5) gives 7.
        assertEquals(String.valueOf((today.get(Calendar.MONTH) + 1) % 12 + 1), text(activity.findViewById(R.id.tv_month)));
        // A fresh base time, because the earlier stamps now lie in the past.
        t = SystemClock.uptimeMillis();
        AppHost.tap(tab, t);
        AppHost.tap(tab, t + 150);
        assertTodayShown(today);

        swipe(months, 0, 400);
        // The header date needs only a single tap, and here it is used on this month's page.
        AppHost.tap(activity.findViewById(R.id.ly_date_container));
        assertTodayShown(today);
    }

    private void assertTodayShown(Calendar today) {
        // Lets 300 ms pass so the scroll back and the redraw of the header finish before anything
        // is read.
        AppHost.run(300);
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(activity.findViewById(R.id.tv_year)));
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), text(activity.findViewById(R.id.tv_month)));
        CalendarView cell = cellOf(today);
        assertTrue(cell.isPicked());
        assertEquals(drawable(String.format("day_%02d", today.get(Calendar.DAY_OF_MONTH))), imageOf(R.id.img_day_cal));
    }

    /** The cell of the date on the shown month page. */
    private CalendarView cellOf(Calendar date) {
        // The 42 cells include days of the neighbouring months, so year and month are compared as
        // well as the day.
        for (CalendarView cell : cells(page(months))) {
            CalendarData.CalendarCache cache = cell.getCalendarCache();
            if (cache.year == date.get(Calendar.YEAR) && cache.month == date.get(Calendar.MONTH) + 1
                    && cache.day == date.get(Calendar.DAY_OF_MONTH)) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + date.getTime());
    }

    private int drawable(String name) {
        // getIdentifier returns 0 when no drawable has that name, so a missing image shows up as a
        // mismatch of ids.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private int imageOf(int id) {
        // Reads the resource id that the ImageView's current drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
