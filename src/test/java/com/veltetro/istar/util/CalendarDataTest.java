/*
 * Checks CalendarData's ganzhi map and its festival and solar-term lookups on fixed dates. The
 * cells are built the way the grid builds them, with the lunar date from DateUtils. Robolectric
 * supplies the application that init needs.
 */
package com.veltetro.istar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataTest {

    // A grid cell as CalendarViewAdapter fills it.
    private static CalendarData.CalendarCache cell(int year, int month, int day) {
        // The constructor takes only the solar date; the lunar fields are filled from solarToLunar
        // afterwards, and buildCalendarMap reads both.
        CalendarData.CalendarCache cache = new CalendarData.CalendarCache(year, month, day, 0);
        Map<String, Integer> lunar = DateUtils.solarToLunar(year, month, day);
        cache.lunarYear = lunar.get("y");
        cache.lunarMonth = lunar.get("m");
        cache.lunarDay = lunar.get("d");
        return cache;
    }

    @Test
    public void ganzhiOfTheDayDetail() {
        Map<String, String> map = CalendarData.getInstance().buildCalendarMap(cell(2026, 12, 15));
        assertEquals("丙午 马 庚子 癸亥", map.get("year") + " " + map.get("sx") + " " + map.get("month") + " " + map.get("day"));
        assertEquals("戊子", CalendarData.getInstance().buildCalendarMap(cell(2026, 1, 1)).get("month"));
    }

    @Test
    public void festivalsAndSolarTermsOfTheGrid() {
        CalendarData data = CalendarData.getInstance();
        // init has to run before the festival and solar-term lookups; the ganzhi test does not
        // call it.
        data.init(RuntimeEnvironment.getApplication());
        CalendarData.CalendarCache eve = cell(2026, 2, 16);
        // 2026-02-16 is lunar 2025-12-29, the last day of that year, and the next day is lunar
        // 2026-1-1, as DateUtilsTest also checks.
        assertEquals("除夕", data.getLunarFestival(eve.lunarYear, eve.lunarMonth, eve.lunarDay));
        CalendarData.CalendarCache newYear = cell(2026, 2, 17);
        assertEquals("春节", data.getLunarFestival(newYear.lunarYear, newYear.lunarMonth, newYear.lunarDay));
        assertEquals("立春", data.getSolarTerm(2026, 2, 4));
        // A page of the last century takes that century's base values.
        assertEquals("立春", data.getSolarTerm(1995, 2, 4));
    }
}
