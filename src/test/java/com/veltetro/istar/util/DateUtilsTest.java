/*
 * Plain JUnit checks of DateUtils: converting solar dates to lunar and stepping to the next lunar
 * day on fixed dates. The cases include a leap sixth month, written as month -6, and the end of a
 * lunar year.
 */
package com.veltetro.istar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class DateUtilsTest {

    private static void assertLunar(int y, int m, int d, Map<String, Integer> date) {
        // Comparing as lists makes a failure show all three parts at once.
        assertEquals(Arrays.asList(y, m, d), Arrays.asList(date.get("y"), date.get("m"), date.get("d")));
    }

    @Test
    public void solarToLunarGivesTheCheckedDates() {
        assertLunar(2026, 11, 7, DateUtils.solarToLunar(2026, 12, 15));
        assertEquals("冬月初七", DateUtils.lunarMonthNames[11 - 1] + DateUtils.lunarDayNames[7 - 1]);
        assertLunar(2025, 11, 13, DateUtils.solarToLunar(2026, 1, 1));
        assertLunar(2025, -6, 1, DateUtils.solarToLunar(2025, 7, 25));
        assertLunar(2025, 12, 29, DateUtils.solarToLunar(2026, 2, 16));
        assertLunar(2026, 1, 1, DateUtils.solarToLunar(2026, 2, 17));
    }

    @Test
    public void nextLunarDayCrossesTheLeapMonthAndTheYearEnd() {
        // After the 30th of month 6 comes day 1 of the leap month; that leap month has 29 days, so
        // its 29th leads to month 7.
        assertLunar(2025, -6, 1, DateUtils.nextLunarDay(2025, 6, 30));
        assertEquals(29, DateUtils.daysInMonth(2025, -6));
        assertLunar(2025, 7, 1, DateUtils.nextLunarDay(2025, -6, 29));
        assertEquals(29, DateUtils.daysInMonth(2025, 12));
        // Month 12 of 2025 has 29 days, so its 29th is the last day of the year and the next day
        // is the new year.
        assertLunar(2026, 1, 1, DateUtils.nextLunarDay(2025, 12, 29));
    }
}
