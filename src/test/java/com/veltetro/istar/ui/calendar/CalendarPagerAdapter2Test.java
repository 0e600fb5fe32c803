/*
 * Drives CalendarPagerAdapter2 directly, without an activity. The adapter is asked to load
 * holidays for a month; the test reads which years it announced through broad_cast_holiday
 * broadcasts and checks the marks and backgrounds in the month views it builds. Holidays come from
 * cache files written by cache(), so the DataManager singleton gets them without a server. The
 * last case checks switching pages before the neighbouring pages exist, and how a picked day moves
 * to a month that lacks it.
 */
package com.veltetro.istar.ui.calendar;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.veltetro.istar.model.DayWeather;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.veltetro.istar.ui.fragment.MonthPages.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The months' holiday rules: which months load the adjacent year's holidays, and how a December
 * grid marks the days of January. Years far ahead, which nothing else loads, with cached files.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarPagerAdapter2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DataManager data = DataManager.getInstance();
    /**
     * Twenty years ahead, so no other code in the run has loaded this year or its neighbours.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) + 20;

    @Before
    public void forgetTheYears() {
        // The holidays are kept by a singleton that outlives a test.
        for (int y = year - 1; y <= year + 1; y++) {
            data.holidays.remove(y);
        }
    }

    @Test
    public void novemberToFebruaryLoadTheAdjacentYearOnlyWhileItHasNoHolidays() {
        for (int y = year - 1; y <= year + 1; y++) {
            // All three years get a cache with one holiday, 01-01, and no workdays.
            cache(y, "[\"01-01\"]", "[]");
        }
        CalendarPagerAdapter2 adapter = new CalendarPagerAdapter2(app, null);
        // March through October never load a neighbouring year.
        for (int month = 3; month <= 10; month++) {
            adapter.loadHolidays(year, month);
        }
        assertNull(data.getHoliday(year - 1));
        assertNull(data.getHoliday(year + 1));
        // November loads next year and February loads last year. December and January then find
        // those years already loaded and announce nothing, so there is one broadcast for each
        // year.
        adapter.loadHolidays(year, 11);
        adapter.loadHolidays(year, 2);
        adapter.loadHolidays(year, 12);
        adapter.loadHolidays(year, 1);
        assertEquals(List.of(year + 1, year - 1), broadcastYears());

        // A year known without holidays is asked for again.
        data.putHoliday(IStarHoliday.parseHoliday("{\"version\":1,\"y\":" + (year + 1) + "}"));
        adapter.loadHolidays(year, 12);
        assertEquals(List.of(year + 1, year - 1, year + 1), broadcastYears());
        assertEquals(List.of("01-01"), data.getHoliday(year + 1).getHolidays());
    }

    @Test
    public void decemberMarksJanuaryWithTheNextYearsHolidaysWhenTheyArrive() {
        // This year has 12-25 off and 12-31 as a workday. Next year, only in its cache, has 01-01
        // off, 01-02 a workday, 01-03 in both lists, and 12-26 and 12-30 entries that must not
        // mark this December.
        data.putHoliday(IStarHoliday.parseHoliday(cache(year, "[\"12-25\"]", "[\"12-31\"]")));
        cache(year + 1, "[\"01-01\",\"01-03\",\"12-26\"]", "[\"01-02\",\"01-03\",\"12-30\"]");
        CalendarPagerAdapter2 adapter = new CalendarPagerAdapter2(app, null);
        CalendarParentView view = adapter.createCalendarView();
        view.setCalendar(new GregorianCalendar(year, Calendar.DECEMBER, 1), false);
        // Before next year arrives only December's own marks show: the 25th off, the 31st a
        // workday, and the rest none.
        assertEquals(List.of(0, -1, -1, 1, -1, -1, -1), marks(view));

        // The next year's holidays arrive and the shown December is refreshed: January's days get
        // their marks, a day in both lists is off, and December keeps its own year's marks.
        adapter.loadHolidays(year, 12);
        assertEquals(List.of(year + 1), broadcastYears());
        view.refresh();
        assertEquals(List.of(0, -1, -1, 1, 0, 1, 0), marks(view));
    }

    @Test
    public void aCellThatShowedWeatherTakesItsNextDaysHolidayColour() {
        data.putHoliday(IStarHoliday.parseHoliday(cache(year, "[\"02-20\"]", "[]")));
        CalendarPagerAdapter2 adapter = new CalendarPagerAdapter2(app, null);
        CalendarParentView view = adapter.createCalendarView();
        // Weather on every cell of January's grid, from the Monday it starts on.
        List<DayWeather> forecasts = new ArrayList<>();
        Calendar day = new GregorianCalendar(year, Calendar.JANUARY, 1);
        // Steps back to the Monday on or before January 1. (DAY_OF_WEEK + 5) % 7 is the number of
        // days since Monday: Thursday, 5, gives 3, and Sunday, 1, gives 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        for (int i = 0; i < 42; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            DayWeather w = new DayWeather();
            w.setDate(String.format("%d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
            w.setWeatherType("00");
            forecasts.add(w);
        }
        WeatherInfo weather = new WeatherInfo();
        weather.setForecasts(forecasts);
        view.setWeathers(weather);
        // January is shown with weather on every cell. Then the weather is cleared and the same
        // view turns to February, so the cell now holding 02-20 last drew weather.
        view.setCalendar(new GregorianCalendar(year, Calendar.JANUARY, 1), false);
        view.setWeathers(null);
        view.setCalendar(new GregorianCalendar(year, Calendar.FEBRUARY, 1), false);
        // Only the cell for 02-20 is checked; its background must be a ColorDrawable of the
        // holiday colour.
        for (CalendarView cell : cells(view)) {
            if (cell.getCalendarCache().monthDay.equals("02-20")) {
                assertEquals(CalendarPagerAdapter2.colorHoliday, ((ColorDrawable) cell.getBackground()).getColor());
            }
        }
    }

    @Test
    public void pagesSwitchBeforeTheNeighboursAreBuiltAndAPickedLeapDayFitsAnotherFebruary() {
        CalendarPagerAdapter2 adapter = new CalendarPagerAdapter2(app, null);
        // Only this month's page is built so far.
        adapter.selectPageIndex(2);
        // Only the middle page, index 2, exists here; selecting it still works and leaves the
        // normal mode.
        adapter.onPageSelected(2);
        assertEquals(CalendarParentView.CalendarMode.NORMAL, adapter.getViewState());

        Calendar now = Calendar.getInstance();
        // The next year after this one that is divisible by four. A remainder of 1 gives three
        // years ahead; a remainder of 0 gives four.
        int leap = now.get(Calendar.YEAR) + 4 - now.get(Calendar.YEAR) % 4;
        adapter.onDayClick(null, leap, 2, 29);
        // The February before it, a year away or more.
        int position = CalendarPagerAdapter2.initialPosition + (leap - 1 - now.get(Calendar.YEAR)) * 12 + 1 - now.get(Calendar.MONTH);
        // The page is built, then selected. Its February has no 29th, so the pick must land on
        // 02-28 of that year.
        adapter.instantiateItem(new FrameLayout(app), position);
        adapter.onScrollPageSelected(position);
        assertTrue(cells(adapter.getCurrentView()).stream().anyMatch(c -> c.isPicked()
                && c.getCalendarCache().year == leap - 1 && c.getCalendarCache().monthDay.equals("02-28")));
    }

    /** The year's holidays as the server sends them, cached where ServerConfig reads them. */
    private String cache(int y, String holidays, String workdays) {
        // a holds the holidays and b the workdays. The JSON is returned so a test can also parse
        // it directly.
        String json = "{\"version\":1,\"y\":" + y + ",\"a\":" + holidays + ",\"b\":" + workdays + "}";
        FileUtils.writeFile("/config_cache_holiday" + y, json);
        return json;
    }

    /** Marks of Dec 25, 26, 30, 31 and Jan 1, 2, 3: 0 off, 1 workday, -1 none. */
    private List<Integer> marks(CalendarParentView view) {
        List<Integer> marks = new ArrayList<>();
        for (CalendarView cell : cells(view)) {
            int month = cell.getCalendarCache().month;
            int day = cell.getCalendarCache().day;
            // Cells are read in grid order, so December's days come before January's.
            if ((month == 12 && (day == 25 || day == 26 || day == 30 || day == 31)) || (month == 1 && day <= 3)) {
                marks.add(cell.getCalendarCache().holidayMark);
            }
        }
        return marks;
    }

    private List<Integer> broadcastYears() {
        List<Integer> years = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts are kept for the whole test's app. Only years within one of the test year
            // are counted, in the order they were sent.
            if ("broad_cast_holiday".equals(intent.getAction()) && Math.abs(intent.getIntExtra("year", 0) - year) <= 1) {
                years.add(intent.getIntExtra("year", 0));
            }
        }
        return years;
    }
}
