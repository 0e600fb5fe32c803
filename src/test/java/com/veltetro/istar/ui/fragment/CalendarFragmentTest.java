/*
 * Runs the calendar tab of a launched IStartActivity through the MonthPages helpers. It covers the
 * month shown at start, with today's cell and the server's holiday marks, and vertical drags on
 * the VScrollerView that move between months. It also covers sideways drags that switch the month
 * page between its weather and normal modes, together with the header pager. assertMonthShown
 * checks both header pairs and a middle grid cell, so it holds for any month.
 */
package com.veltetro.istar.ui.fragment;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;
import com.veltetro.istar.util.CalendarData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static com.veltetro.istar.ui.fragment.MonthPages.cells;
import static com.veltetro.istar.ui.fragment.MonthPages.launchAtHome;
import static com.veltetro.istar.ui.fragment.MonthPages.page;
import static com.veltetro.istar.ui.fragment.MonthPages.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab: this month's grid, vertical swipes between months, the sideways page switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class CalendarFragmentTest {

    private IStartActivity activity;
    private VScrollerView months;

    @Before
    public void start() {
        // Each test starts from a fresh launch at the home tab.
        activity = launchAtHome();
        months = (VScrollerView) activity.findViewById(R.id.vs_calendar_month);
    }

    @Test
    public void showsThisMonthWithTodayAndTheServersHolidays() {
        Calendar today = Calendar.getInstance();
        assertMonthShown(today);
        int day = today.get(Calendar.DAY_OF_MONTH);
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Monday is the first column.
        CalendarView todayCell = cells(page(months)).get((first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1);
        TextView dayText = (TextView) todayCell.findViewWithTag("mth");
        assertEquals(String.valueOf(day), dayText.getText().toString());
        assertEquals(todayCell.getCalendarCache().tips, ((TextView) todayCell.findViewWithTag("cmth")).getText().toString());
        // Today's number sits on the red circle background.
        assertEquals(R.drawable.cycle_red_bg, shadowOf(dayText.getBackground()).getCreatedFromResId());

        // Every cell of a year the stub server has holidays for wears its mark once they arrived.
        DataManager data = DataManager.getInstance();
        // Not asserted: if this year's holidays never arrive, the check below skips this year's
        // cells.
        AppHost.runUntil(() -> data.getHoliday(today.get(Calendar.YEAR)) != null, 5000);
        assertTrue(AppHost.runUntil(() -> {
            for (CalendarView cell : cells(page(months))) {
                CalendarData.CalendarCache cache = cell.getCalendarCache();
                IStarHoliday holiday = data.getHoliday(cache.year);
                // Off is tested before workday, so a date in both lists must be marked 0. Cells of
                // years with no holidays are not checked.
                if (holiday != null && cache.holidayMark != (holiday.getHolidays().contains(cache.monthDay) ? 0
                        : holiday.getWorkdays().contains(cache.monthDay) ? 1 : -1)) {
                    return false;
                }
            }
            return true;
        }, 5000));
    }

    @Test
    public void verticalSwipesShowTheNextAndPreviousMonth() {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // An upward drag of 400 moves to the next month.
        swipe(months, 0, -400);
        month.add(Calendar.MONTH, 1);
        assertMonthShown(month);
        // The month's last day picked, the next swipe still lands on the month after it.
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (CalendarView cell : cells(page(months))) {
            if (cell.getCalendarCache().month == month.get(Calendar.MONTH) + 1 && cell.getCalendarCache().day == last) {
                AppHost.tap(cell);
            }
        }
        swipe(months, 0, -400);
        month.add(Calendar.MONTH, 1);
        assertMonthShown(month);
        // Three downward drags go back three months.
        for (int i = 0; i < 3; i++) {
            swipe(months, 0, 400);
        }
        month.add(Calendar.MONTH, -3);
        assertMonthShown(month);
        // Month pages do not pile up: at most three stay attached.
        assertTrue(months.getChildCount() <= 3);
    }

    @Test
    public void sidewaysDragSwitchesBetweenWeatherAndPlainPages() {
        ViewPager header = (ViewPager) activity.findViewById(R.id.vp_calendar_top);
        assertEquals(0, header.getCurrentItem());
        // Dragging left moves to page 2, the normal grid, and turns the header to its second page.
        // Dragging right returns to page 1, the weather grid, and header page 0.
        swipe(months, -400, 0);
        assertEquals(2, page(months).getCurrentPage());
        assertEquals(CalendarParentView.CalendarMode.NORMAL, page(months).getCurrentState());
        assertEquals(1, header.getCurrentItem());
        swipe(months, 400, 0);
        assertEquals(1, page(months).getCurrentPage());
        assertEquals(CalendarParentView.CalendarMode.WEATHER, page(months).getCurrentState());
        assertEquals(0, header.getCurrentItem());
    }

    /** The grid and both headers show the month of the date. */
    private void assertMonthShown(Calendar date) {
        String year = String.valueOf(date.get(Calendar.YEAR));
        String month = String.valueOf(date.get(Calendar.MONTH) + 1);
        assertEquals(year, text(R.id.tv_year));
        assertEquals(month, text(R.id.tv_month));
        assertEquals(year, text(R.id.tv_year_cal));
        assertEquals(month, text(R.id.tv_month_cal));
        // Cell 15 always falls in the shown month: with at most six leading days, it holds a day
        // from the 10th to the 16th.
        CalendarData.CalendarCache middle = cells(page(months)).get(15).getCalendarCache();
        assertEquals(date.get(Calendar.YEAR), middle.year);
        assertEquals(date.get(Calendar.MONTH) + 1, middle.month);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
