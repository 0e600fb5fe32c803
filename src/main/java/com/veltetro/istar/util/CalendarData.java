/*
 * Holds calendar lookup data in one lazily created shared instance: fixed lunar and solar festival
 * tables keyed "month&day", weekday names loaded from resources, one SolarTerms object per year,
 * and cached month views keyed "year-month". init must run before getWeekName, because weekNames
 * stays null until then, and the festival maps stay empty until init fills them. getSolarTerm,
 * getLunarYear and buildCalendarMap share lunarYearInfos, creating a SolarTerms for a year on
 * first use and reusing it afterwards. buildCalendarMap derives the zodiac sign and the
 * stem-branch strings for year, month and day from the lunar year and the solar date.
 */
package com.veltetro.istar.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.veltetro.istar.R;
import com.veltetro.istar.model.SolarTerms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历相关的数据
 */
public class CalendarData {

    /**
     * Keys are month and day with no zero padding, for example "1&15", and the festival lookups
     * build keys the same way.
     */
    public Map<String,String> lunarFestivals = new HashMap<>(); //阴历节日
    public Map<String,String> solarFestivals = new HashMap<>(); //阳历节日

    public String[] weekNames; //星期名字

    /**
     * Keyed by the solar year passed to getSolarTerm and buildCalendarMap; entries are added and
     * never removed.
     */
    public SparseArray<SolarTerms> lunarYearInfos = new SparseArray<>();
    //缓存的日历信息 key:年-月,用来显示日历
    public Map<String,List<CalendarCache>> calendarCache = new HashMap<>();

    /**
     * Public and writable, so code outside this class can replace the shared instance.
     */
    public static CalendarData instance;

    /**
     * Creates the instance on first call without running init; the context-dependent setup is left
     * to the caller.
     */
    public static CalendarData getInstance() {
        if (instance == null) {
            instance = new CalendarData();
        }

        return instance;
    }

    /**
     * Reads and lazily creates the same field as getInstance, so both return one shared object.
     */
    public static CalendarData getSingleton() {
        if (instance == null) {
            instance = new CalendarData();
        }
        return instance;
    }


    /**
     * put replaces existing keys, so calling init again leaves the festival maps the same size.
     */
    public void init(Context context) {
        initLunarFestivals();

        initSolarFestivals();

        weekNames = context.getResources().getStringArray(R.array.week);
    }

    public String getWeekName(int week) {
        // Week values are 1-based: week 1 selects weekNames[0] and week 7 selects weekNames[6],
        // while week 0 gives -1 and is moved to 6.
        int i = week - 1;
        if (i < 0) i = 6;

        return i > weekNames.length ? "-" : weekNames[i];
    }

    /**
     * 阴历节日
     */
    public void initLunarFestivals() {
        lunarFestivals.put("1&1", "春节");
        lunarFestivals.put("1&15", "元宵节");
        lunarFestivals.put("2&2", "龙头节");
        lunarFestivals.put("5&5", "端午节");
        lunarFestivals.put("7&7", "七夕节");
        lunarFestivals.put("7&15", "中元节");
        lunarFestivals.put("8&15", "中秋节");
        lunarFestivals.put("9&9", "重阳节");
        lunarFestivals.put("10&1", "寒衣节");
        lunarFestivals.put("10&15", "下元节");
        lunarFestivals.put("12&8", "腊八节");
        lunarFestivals.put("12&23", "小年");
    }

    /**
     * 阳历节日
     */
    public void initSolarFestivals() {
        solarFestivals.put("1&1", "元旦");
        solarFestivals.put("2&2", "湿地日");
        solarFestivals.put("2&14", "情人节");
        solarFestivals.put("3&8", "妇女节");
        solarFestivals.put("3&12", "植树节");
        solarFestivals.put("3&15", "消费者节日");
        solarFestivals.put("4&1", "愚人节");
        solarFestivals.put("4&22", "地球日");
        solarFestivals.put("5&1", "劳动节");
        solarFestivals.put("5&4", "青年节");
        solarFestivals.put("5&12", "护士节");
        solarFestivals.put("5&18", "博物馆日");
        solarFestivals.put("6&1", "儿童节");
        solarFestivals.put("6&5", "环境日");
        solarFestivals.put("6&23", "奥林匹克日");
        solarFestivals.put("7&1", "建党节");
        solarFestivals.put("8&1", "建军节");
        solarFestivals.put("9&3", "抗战胜利日");
        solarFestivals.put("9&10", "教师节");
        solarFestivals.put("10&1", "国庆节");
        solarFestivals.put("12&1", "艾滋病日");
        solarFestivals.put("12&24", "平安夜");
        solarFestivals.put("12&25", "圣诞节");
    }

    public String getLunarFestival(int year, int month, int day) {
        String key = String.valueOf(month) + "&" + String.valueOf(day);
        // The test against DateUtils.daysInMonth(year, 12) runs before the table lookup, so it
        // takes precedence over any table entry for that day.
        if(month==12&&day==DateUtils.daysInMonth(year, month)){
            return "除夕";
        }else if (lunarFestivals.containsKey(key)) {
            return lunarFestivals.get(key);
        }
        // No festival yields an empty string, while getSolarTerm signals no match with null.
        return "";
    }

    public String getSolarFestival(int year, int month, int day) {
        String key = String.valueOf(month) + "&" + String.valueOf(day);
        if (solarFestivals.containsKey(key)) {
            return solarFestivals.get(key);
        }

        return "";
    }

    /**
     * Returns null when the month was never stored; the key is year and month joined by "-" with
     * no padding, the same form putCachedCalendars writes.
     */
    public List<CalendarCache> getCachedCalendars(int year, int month) {
        String key = null;
        List<CalendarCache> caches = null;
        if (calendarCache != null) {
            key = String.valueOf(year) + "-" + String.valueOf(month);

            if (calendarCache.containsKey(key)) {
                caches = calendarCache.get(key);
            }
        }

        return caches;
    }

    /**
     * A second put for the same year and month replaces the earlier list.
     */
    public void putCachedCalendars(int year, int month, List<CalendarCache> caches) {
        String key = String.valueOf(year) + "-" + String.valueOf(month);

        // The field is public and could be set to null from outside, so it is created again before
        // use.
        if (calendarCache == null) {
            calendarCache = new HashMap<>();
        }

        calendarCache.put(key, caches);
    }

    /**
     * 获取今天是否是节气
     * @param year 阳历年
     * @param month 阳历月
     * @param day 阳历日
     * @return 节气名称
     */
    public String getSolarTerm(int year, int month, int day){
        // Dates hold keys 1..24, two per month: key month*2-1 is the first term and month*2 the
        // second. solarTerms is 0-based, so key k maps to solarTerms[k-1]. Month 3 checks keys 5 and
        // 6 against solarTerms[4] and [5]. Returns null when neither date matches.
        SolarTerms info = null;
        String term = null;
        // Same lazy fill as getLunarYear: the first lookup for a year builds its SolarTerms and
        // stores it for later calls.
        info = lunarYearInfos.get(year);

        if (info == null) {
            info = new SolarTerms(year);
            lunarYearInfos.put(year, info);
        }

        SparseIntArray dates = info.getDates();
        // If either of the month's two keys is missing, no date is compared and the method returns
        // null.
        if (dates.indexOfKey(month * 2) >= 0 && dates.indexOfKey(month * 2 - 1) >= 0) {
            int secondTermDate = dates.get(month * 2);
            if (secondTermDate == day) {
                // The second term is tested first; only when it does not match is the first term
                // tested.
                term = SolarTerms.solarTerms[month * 2 - 1];
            }else {
                term = null;
            }

            //不是本月第二个节气时，再判断本月第一个节气
            if (TextUtils.isEmpty(term)) {
                int firstTermDate = dates.get(month * 2 - 1);
                if (firstTermDate == day) {
                    term = SolarTerms.solarTerms[month * 2 - 2];
                }
            }
        }

        return term;
    }

    public SolarTerms getLunarYear(int year) {
        // Builds and stores the year's SolarTerms on first request, so later calls for the same
        // year return the same object.
        SolarTerms info = lunarYearInfos.get(year);

        if (info == null) {
            info = new SolarTerms(year);
            lunarYearInfos.put(year, info);
        }

        return info;
    }

    public Map<String, String> buildCalendarMap(CalendarCache cache) {
        // A null cache gives a null map instead of throwing.
        if (cache == null) {
            return null;
        }
        return buildCalendarMap(cache.year, cache.month, cache.day, cache.lunarYear, cache.lunarMonth, cache.lunarDay);
    }

    /**
     *
     * @param year 阳历年
     * @param month 阳历月
     * @param day 阳历日
     * @param lunarYear 阴历年
     * @param lunarMonth 阴历月
     * @param lunarDay 阴历日
     * @return
     */
    public Map<String,String> buildCalendarMap(int year, int month, int day, int lunarYear, int lunarMonth, int lunarDay) {
        // Fills the keys "sx", "year", "month" and "day". lunarYear must be 4 or more, because
        // (lunarYear-4) % n would otherwise be negative and index out of range.
        Map<String, String> calDate = new HashMap<>();
        // For lunarYear 1984, (1984-4)%12 is 0 and selects zodiacs[0]; the stem index (1984-4)%10
        // is also 0, so the year string is stems[0] + branches[0].
        int zodiacIndex = (lunarYear-4)%12;
        Logger.debug("CalendarIStar","chinese date year="+year+" month="+month+" day="+day);
        //计算十二生肖
        String sx = DateUtils.getZodiacs()[zodiacIndex];
        Logger.debug("CalendarIStar","chinese date 生肖："+sx);
        calDate.put("sx", sx);

        //1900年为庚子鼠年；
        String yearGanZhi = DateUtils.getHeavenlyStems()[(lunarYear-4)%10] + DateUtils.getEarthlyBranches()[(lunarYear-4)%12];
        calDate.put("year", yearGanZhi);

        //根据24节气的时间来判断月份
        SolarTerms info = getLunarYear(year);
        // The month's first solar term has key month*2-1. A day before that term belongs to the
        // previous branch month. preDate stays 0 when no date is found, so there is no step back.
        int monthIdx = month * 2-1;
        int preDate = 0;
        SparseIntArray dates = info.getDates();
        if (dates.indexOfKey(monthIdx) >= 0) {
            preDate = dates.get(monthIdx);
        }

        int monthBranchIndex = 0;
        // Month 12 maps to branch index 0, and other months use their own number. Month 3 gives 2
        // when the day falls before the term.
        if(month>=12)
        {
            monthBranchIndex = month-12;
        }
        else
        {
            monthBranchIndex = month;
        }
        if(day<preDate)
        {
            // Stepping back from 0 wraps to 11: month 12 gives index 0, and a day before its first
            // term moves it to 11.
            if (monthBranchIndex <= 0) {
                monthBranchIndex = 11;
            } else {
                monthBranchIndex--;
            }
        }
        Logger.debug("CalendarIStar","chinese dMInx＝"+monthBranchIndex);
        String monthBranch = DateUtils.getEarthlyBranches()[monthBranchIndex];
        int yearStemIndex = 0;
        int yearBranchIndex = 0;

        // The same indexes as the year string above, computed again for the month stem and the log
        // line.
        yearStemIndex = (lunarYear - 4) % 10;
        yearBranchIndex = (lunarYear - 4) % 12;

        //计算月干
        monthBranchIndex--;
        // After the decrement, 0 becomes 12 and -1 becomes 11, so the value lies in 1..12; an
        // index of 2 becomes 1, 1 becomes 12, and 0 becomes 11.
        if(monthBranchIndex ==0)
        {
            monthBranchIndex = 12;
        }
        if (monthBranchIndex == -1) {
            monthBranchIndex = 11;
        }
        // In lunar month 1 the value 12 is reset to 0, which lowers the month stem sum by 12.
        if(lunarMonth == 1&&monthBranchIndex ==12)
        {
            monthBranchIndex=0;
        }
        // Reduced into 1..10 and used 1-based. With yearStemIndex 0 and monthBranchIndex 1,
        // 2 + 1 = 3 selects stems[2]. The lowest possible value is 2, so the index never falls
        // below 1.
        int monthStemIndex = (yearStemIndex+1)*2 + monthBranchIndex;
        // Subtracting 10 until the value is at most 10 keeps it in 1..10, so monthStemIndex-1
        // selects a valid stem.
        while (monthStemIndex > 10) {monthStemIndex -= 10;}
        String monthGanZhi = DateUtils.getHeavenlyStems()[monthStemIndex-1] + monthBranch;
        Logger.debug("CalendarIStar", "chinese tYIndex＝" + (yearStemIndex + 1) + " dYIndex＝" + yearBranchIndex + " tMInx＝" + monthStemIndex + " zMInx＝" + monthBranchIndex);
        Logger.debug("CalendarIStar","chinese date " +yearGanZhi+"年 "+monthGanZhi+"月");
        calDate.put("month", monthGanZhi);
        //以1984年为基准推算日干支
        if (year < 1984) {
            // Solar years before 1984 get the placeholder "@@" for the day, since the day formula
            // below counts from 1984.
            calDate.put("day", "@@");
        } else {
            // Odd months add 30 to the day count below and even months add nothing.
            int danXi = month % 2 == 0 ? 0 : 1;

            int yearSub = year - 1984;
            int ctemp = 0;

            // A per-month correction read at month-1, so month must be 1..12.
            int[] cCycles = {1, 2, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5};
            int cCycle = cCycles[month - 1];
            // Only January and February of years divisible by 4 subtract 1 from the correction.
            if ((year % 4) == 0 && month <= 2) {
                // 润年
                ctemp = cCycle - 1;
            } else {
                ctemp = cCycle;
            }
            // Worked example: 1984-01-01 gives yearSub 0 and ctemp 0, so temp = 0 + 0 + 1 + 30 + 0
            // = 31. That yields dayStemIndex 1 and dayBranchIndex 7, which is stems[0] + branches[6].
            int temp = yearSub * 5 + Math.abs(yearSub / 4) + day + danXi * 30 + ctemp;

            // A remainder of 0 maps to 10 for the stem and 12 for the branch. Both are then used
            // 1-based.
            int dayStemIndex = temp % 10 == 0 ? 10 : temp % 10;
            int dayBranchIndex = temp % 12 == 0 ? 12 : temp % 12;

            Logger.debug("CalendarIStar", "chinese date temp2=" + temp + " 日干Index：" + dayStemIndex + "  index" + dayBranchIndex);

            String dayGanZhi = DateUtils.getHeavenlyStems()[dayStemIndex - 1] + DateUtils.getEarthlyBranches()[dayBranchIndex - 1];
            Logger.debug("CalendarIStar", "chinese date  日干：" + dayGanZhi + "日");

            calDate.put("day", dayGanZhi);
        }

        return calDate;
    }

    /**
     * One day's display data: the solar and lunar date, the formatted date strings and optional
     * weather and air-quality values.
     */
    public static class CalendarCache {
        public int year; // 阳历年
        public int month; // 阳历月
        public int day; // 阳历日
        public int week; // 星期
        public int lunarYear; //阴历年
        public int lunarMonth; //阴历月
        public int lunarDay; //阴历日
        public String tips;
        public int tipsColor = 0; //颜色
        public String extraText;
        public int flag;
        public String date; // 格式
        public String monthDay; //去掉年份的格式
        public String weatherDesc;
        public String minTemp;
        public String maxTemp;
        public boolean hasWeather = false;
        public String airQuality; //空气质量
        public String pm25; //pm2.5
        public int aqiLevel; //aqi指数
        public boolean hasAQIs = false;
        /**
         * tipsColor starts at 0 and holidayMark at -1, while weather and AQI values stay empty
         * with their has flags false until set.
         */
        public int holidayMark = -1;

        public CalendarCache(int year, int month, int day, int flag) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.flag = flag;
            tips = "";
            extraText = "";

            // Month and day are padded to two digits: month 3 and day 7 give monthDay "03-07" and
            // date "<year>-03-07"; the year is not padded.
            date = year + "-";
            monthDay = month < 10 ? "0" + month : month + "";
            monthDay += "-";
            monthDay += day < 10 ? "0" + day : day;
            date += monthDay;
        }

        /**
         * setWeather and clearWeather keep hasWeather in step with the three weather fields.
         */
        public void setWeather(String weather, String minTemp, String maxTemp) {
            weatherDesc = weather;
            this.minTemp = minTemp;
            this.maxTemp = maxTemp;
            hasWeather = true;
        }

        public void clearWeather() {
            weatherDesc = null;
            minTemp = null;
            maxTemp = null;
            hasWeather = false;
        }

        @Override
        public String toString() {
            // The output labels differ from the field names, for example cYear for lunarYear and
            // dwt for weatherDesc, so searches in logs must use these labels.
            return "VCalendarCache{" +
                    "year=" + year +
                    ", mouth=" + month +
                    ", day=" + day +
                    ", week=" + week +
                    ", flag=" + flag +
                    ", cYear=" + lunarYear +
                    ", cMouth=" + lunarMonth +
                    ", cDay=" + lunarDay +
                    ", tips='" + tips + '\'' +
                    ", tipsColor=" + tipsColor +
                    ", date='" + date + '\'' +
                    ", dwt='" + weatherDesc + '\'' +
                    ", min='" + minTemp + '\'' +
                    ", max='" + maxTemp + '\'' +
                    ", hasWeather=" + hasWeather +
                    ", air='" + airQuality + '\'' +
                    ", pm25='" + pm25 + '\'' +
                    ", aqiLevel=" + aqiLevel +
                    ", hasAQIs=" + hasAQIs +
                    ", holidayMark=" + holidayMark +
                    ", mouth_day='" + monthDay + '\'' +
                    '}';
        }
    }
}
