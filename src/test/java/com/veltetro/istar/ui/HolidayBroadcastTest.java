/*
 * Launches the main activity at the home month page and waits up to 3000 ms for this year's
 * holidays to load. It then applies a ServerConfig holidays entry that marks today as a day off
 * and the 1st (or 2nd) as a workday. It expects both cells of the shown month to change their
 * corner icon and holidayMark without any further call from the test. Cells are matched to the
 * config through each cell's cached monthDay value. The DataManager singleton's entry for the year
 * is put back, or removed, afterwards.
 */
package com.veltetro.istar.ui;

import android.view.View;
import android.widget.ImageView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.config.ServerConfig;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static com.veltetro.istar.ui.fragment.MonthPages.cells;
import static com.veltetro.istar.ui.fragment.MonthPages.launchAtHome;
import static com.veltetro.istar.ui.fragment.MonthPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A year's holidays arriving from the server: the broad_cast_holiday broadcast redraws the shown month. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class HolidayBroadcastTest {

    @Test
    public void arrivingHolidaysRedrawTheGrid() throws Exception {
        IStartActivity activity = launchAtHome();
        VScrollerView months = (VScrollerView) activity.findViewById(R.id.vs_calendar_month);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DataManager data = DataManager.getInstance();
        // The start-up request for this year's holidays is answered first, when the server has them.
        AppHost.runUntil(() -> data.getHoliday(year) != null, 3000);
        IStarHoliday served = data.getHoliday(year);

        // Today becomes a day off and the 1st (the 2nd when today is the 1st) a workday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        List<CalendarView> cells = cells(page(months));
        CalendarView dayOff = cellOf(cells, year, today);
        // The two days must be different cells, so on the 1st the workday moves to day 2;
        // otherwise both lists would name the same cell.
        CalendarView workday = cellOf(cells, year, today == 1 ? 2 : 1);
        // Days off go under a and workdays under b, each by the cell's monthDay value; the
        // assertions below expect a to give icon_xiu with mark 0 and b to give icon_jiaban with
        // mark 1.
        JSONObject holidays = new JSONObject().put("version", 99).put("y", year)
                .put("a", new JSONArray().put(dayOff.getCalendarCache().monthDay))
                .put("b", new JSONArray().put(workday.getCalendarCache().monthDay));
        try {
            ServerConfig.getInstance().applyConfig(new JSONObject().put("holidays", holidays).toString());
            // The redraw follows the broadcast on the looper rather than the applyConfig call
            // itself, so the icons are polled for up to 3000 ms.
            assertTrue(AppHost.runUntil(() -> icon(dayOff) == R.drawable.icon_xiu && icon(workday) == R.drawable.icon_jiaban, 3000));
            assertEquals(0, dayOff.getCalendarCache().holidayMark);
            assertEquals(1, workday.getCalendarCache().holidayMark);
        } finally {
            // The holidays are kept by a singleton that outlives this test.
            if (served != null) {
                // Putting the served holidays back, or removing the year when there were none,
                // keeps this test's day off and workday out of later tests.
                data.putHoliday(served);
            } else {
                data.holidays.remove(year);
            }
        }
    }

    /**
     * Searches the given cells for the current month's date; throws AssertionError when no cell
     * matches, so a missing cell fails the test by name.
     */
    private static CalendarView cellOf(List<CalendarView> cells, int year, int day) {
        Calendar now = Calendar.getInstance();
        for (CalendarView cell : cells) {
            // Calendar.MONTH counts from 0 and the cache's month from 1: in March MONTH is 2, so 2
            // + 1 = 3 is compared.
            if (cell.getCalendarCache().year == year && cell.getCalendarCache().month == now.get(Calendar.MONTH) + 1
                    && cell.getCalendarCache().day == day) {
                return cell;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The mark in the cell's corner: the drawable of its holiday icon, 0 without one. */
    private static int icon(CalendarView cell) {
        // The first ImageView holding a drawable is taken as the mark; a cell without one returns
        // 0, which equals neither icon id.
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                // The shadow reports the resource id the drawable was built from, which is what
                // makes it comparable with R.drawable ids.
                return shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }
}
