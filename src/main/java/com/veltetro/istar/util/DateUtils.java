/*
 * Converts between Gregorian and lunar dates and supplies the names used to show them.
 * solarToLunar uses epochDay to count whole days from the lunar epoch. It then walks month by
 * month from lunar 1900-1-1, asking daysInMonth for each month's length and nextLunarDay for the
 * month after, until fewer days remain than the current month holds. daysInMonth and leapMonth
 * both read the same per-year bit field in LunarAlmanac.yearTable, indexed by year minus 1900, so
 * a year outside the table throws. The Gregorian helpers wrap GregorianCalendar and Calendar for
 * day counts, weekday columns and the current date and time.
 */
package com.veltetro.istar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 公历与农历的工具方法。农历取自 LunarAlmanac.yearTable（1900 至 2100 年）。
 * 农历日期是 "y"、"m"、"d" 三个键的 Map，闰月的月份为负数。
 */
public class DateUtils {

    /**
     * Indexed by lunar day minus one, so day 1 is at index 0 and day 30 at index 29.
     */
    public static final String[] lunarDayNames = {
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    public static final String[] lunarMonthNames = {
            "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    private static final String[] heavenlyStems = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

    private static final String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private static final String[] zodiacs = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /**
     * Returns the same array object on every call, so a write through it is seen by every later
     * caller.
     */
    public static String[] getHeavenlyStems() {
        return heavenlyStems;
    }

    public static String[] getEarthlyBranches() {
        return earthlyBranches;
    }

    public static String[] getZodiacs() {
        return zodiacs;
    }

    /**
     * 公历某月的天数，month 为 1 到 12
     */
    public static int getDaysInMonth(int year, int month) {
        // GregorianCalendar months start at 0, hence month - 1; for 2024 and 2 the calendar is set
        // to 1 February and the result is 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日历中的列，1 为周一，7 为周日；month 从 0 开始
     */
    public static int getDayOfWeek(int year, int month, int day) {
        int week = new GregorianCalendar(year, month, day).get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7; Sunday gives (1 + 5) % 7 + 1 = 7 and
        // Monday gives (2 + 5) % 7 + 1 = 1.
        return (week + 5) % 7 + 1;
    }

    public static String formatDatePart(int n) {
        // 7 becomes "07" and 12 stays "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * 农历某月的天数，闰月传负数。闰月在下一年低四位为 0xF 时为大月。
     */
    public static int daysInMonth(int lunarYear, int lunarMonth) {
        if (lunarMonth < 0) {
            // The leap month's length comes from the low four bits of the following year's entry,
            // hence the index lunarYear - 1899.
            return (LunarAlmanac.yearTable[lunarYear - 1899] & 0xF) == 0xF ? 30 : 29;
        }
        // Month m is tested at bit 16 - m, so month 1 reads 0x8000 and month 12 reads 0x10; a set
        // bit means 30 days.
        return (LunarAlmanac.yearTable[lunarYear - 1900] & (0x10000 >> lunarMonth)) != 0 ? 30 : 29;
    }

    /**
     * 该年闰几月，没有闰月为 0
     */
    private static int leapMonth(int lunarYear) {
        int leap = (int) (LunarAlmanac.yearTable[lunarYear - 1900] & 0xF);
        // 0xF is the value daysInMonth reads in the following year's entry for a 30-day leap
        // month, so here it counts as no leap month.
        return leap == 0xF ? 0 : leap;
    }

    /**
     * 公历转农历，从 1900-01-31（农历 1900 年正月初一）起按月推算
     */
    public static Map<String, Integer> solarToLunar(int y, int m, int d) {
        // offset is the number of days after lunar 1900-1-1, so 1900-01-31 itself gives 0 and ends
        // as day 1 of month 1.
        int offset = (int) (epochDay(y, m, d) - epochDay(1900, 1, 31));
        Map<String, Integer> date = lunarDate(1900, 1, 1);
        int days;
        // Each pass removes one whole month; if month 1 of 1900 has 29 days, 1900-03-01 (offset
        // 29) moves into month 2 with offset 0 and becomes its first day.
        while (offset >= (days = daysInMonth(date.get("y"), date.get("m")))) {
            offset -= days;
            // Passing the month's last day makes nextLunarDay roll over, so the date always moves
            // to day 1 of the following month, leap months included.
            date = nextLunarDay(date.get("y"), date.get("m"), days);
        }
        // lunarDate returns a new mutable HashMap, so the day can be overwritten in place.
        date.put("d", offset + 1);
        return date;
    }

    /**
     * 农历的下一天：月末进入闰月或下一月，腊月末进入下一年
     */
    public static Map<String, Integer> nextLunarDay(int y, int m, int d) {
        if (d < daysInMonth(y, m)) {
            return lunarDate(y, m, d + 1);
        }
        // Only a regular month equal to the year's leap month is followed by its leap copy, marked
        // by the negative month; the leap copy itself falls through to the next regular month.
        if (m > 0 && m == leapMonth(y)) {
            return lunarDate(y, -m, 1);
        }
        // Math.abs lets both 12 and a leap 12 (-12) end the year.
        if (Math.abs(m) == 12) {
            return lunarDate(y + 1, 1, 1);
        }
        return lunarDate(y, Math.abs(m) + 1, 1);
    }

    private static Map<String, Integer> lunarDate(int y, int m, int d) {
        Map<String, Integer> date = new HashMap<>();
        date.put("y", y);
        date.put("m", m);
        date.put("d", d);
        return date;
    }

    private static long epochDay(int y, int m, int d) {
        // UTC has no daylight-saving shifts and clear() zeroes the time fields, so every value is
        // an exact midnight and the division yields a whole day number; the difference of two such
        // values is an exact count of days.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(y, m - 1, d);
        return calendar.getTimeInMillis() / (24 * 3600 * 1000);
    }

    /**
     * 获取当前时间的一年
     * @return
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Epoch seconds truncated to int. This overflows once the count passes Integer.MAX_VALUE.
     */
    public static int getCurrentTimestamp() {
        // Whole seconds since the epoch, taken from the current millisecond time.
        Long mills = Calendar.getInstance().getTimeInMillis() / 1000;
        return mills.intValue();
    }

    public static String getCurrentDate() {
        // Uses a new formatter per call, with the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(Calendar.getInstance().getTime());
    }
}
