/*
 * Builds and drives one month page of a calendar. Six rows of seven day cells are created once;
 * updateMonth then fills a 42-entry list of day records (trailing days of the previous month, the
 * month itself, leading days of the next) with weekday, lunar date, festival tips and holiday
 * marks, caches it per year and month, and binds each record to a cell. Weather forecasts and
 * holiday data can be reapplied later through refreshWeather, resetUIByPageSelected and
 * refreshHolidays, which walk the cell views filled by refreshUI. A tap on a cell goes through
 * selectDate, which keeps one cell marked, and then to an optional listener. The layout params
 * must exist before the cells are built, and the refresh methods have no cells to update until a
 * month has been bound.
 */
package com.veltetro.istar.ui.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.model.DayWeather;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.FadeLayout;
import com.veltetro.istar.util.CalendarData;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * 日期逻辑绘制
 */
public class CalendarViewAdapter {

    /**
     * Static, so every adapter shares one typeface; each initData call loads it again from the
     * font asset and replaces it.
     */
    public static Typeface typeface;

    public Context context;
    /**
     * Parent view that receives the inflated layout and supplies the index and current state
     * passed to the cells.
     */
    CalendarParentView pager;

    /**
     * Built in initView before the rows are filled; createDayView hands the same three param
     * objects to every cell it builds.
     */
    private RelativeLayout.LayoutParams calendarLayoutParams;
    private RelativeLayout.LayoutParams dayTextParams;
    private RelativeLayout.LayoutParams tipTextParams;

    /**
     * Cell views in row-major order, rebuilt by refreshUI so that position i shows days.get(i);
     * empty until the first refreshUI with a full grid.
     */
    private List<CalendarView> dayViews;
    public ThemeManager themeManager;
    public OnDayClickListener listener;

    DataManager dataManager = DataManager.getInstance();

    /**
     * Displayed year and 1-based month, set by updateMonth and reused by refreshHolidays.
     */
    private int year;
    private int month;
    private int daysInMonth;

    /**
     * Six rows of seven cells; updateMonth pads the list to this size, and refreshUI binds only
     * when the list has exactly this many entries.
     */
    private int cellCount = 42;
    /**
     * Day records for the displayed month, either fetched from CalendarData's cache or built by
     * updateMonth and then stored there.
     */
    private List<CalendarData.CalendarCache> days;

    /**
     * Cells that reported content for the pager's current state; rebuilt on each refresh and
     * handed out by getWeatherViews.
     */
    private List<View> weatherViews;

    /**
     * Today's date with a 1-based month, read from the device clock on each updateMonth.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Last date passed to selectDate; all zero until the first selection, so at first no real date
     * matches.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * The six week rows in top-to-bottom order, as refreshUI walks them.
     */
    private List<View> rows;
    private LinearLayout weekRow1;
    private LinearLayout weekRow2;
    private LinearLayout weekRow3;
    private LinearLayout weekRow4;
    private LinearLayout weekRow5;
    private LinearLayout weekRow6;

    /**
     * Cell that selectDate last marked; it is restored when a different date is selected.
     */
    private CalendarView selectedView;
    public View calendarView;

    public WeatherInfo weatherInfo;

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the whole cell grid at once and attaches it to pager; no month is shown until
     * updateMonth is called.
     */
    public CalendarViewAdapter(Context context, CalendarParentView pager) {
        this.context = context;
        this.pager = pager;
        initView();
    }

    /**
     * Used only to log how long initView takes to build the rows.
     */
    long startTime;
    long endTime;

    /**
     * Order matters here: initData creates the rows list appended to below, and the three param
     * objects must be built before fillRow, since every createDayView call attaches its children
     * with them. Each fillRow adds seven cells, so the grid ends up with 42.
     */
    public void initView() {

        initData();

        calendarView = inflateLayout();
        pager.addView(calendarView);

        startTime = System.currentTimeMillis();

        calendarLayoutParams = createCalendarParams();
        dayTextParams = createDayParams();
        tipTextParams = createTipParams();

        weekRow1 = calendarView.findViewById(R.id.ly_cal_1);
        fillRow(weekRow1);

        weekRow2 = calendarView.findViewById(R.id.ly_cal_2);
        fillRow(weekRow2);

        weekRow3 = calendarView.findViewById(R.id.ly_cal_3);
        fillRow(weekRow3);

        weekRow4 = calendarView.findViewById(R.id.ly_cal_4);
        fillRow(weekRow4);

        weekRow5 = calendarView.findViewById(R.id.ly_cal_5);
        fillRow(weekRow5);

        weekRow6 = calendarView.findViewById(R.id.ly_cal_6);
        fillRow(weekRow6);

        // Added in top-to-bottom order so that refreshUI can compute a cell's record index as row
        // * 7 + column.
        rows.add(weekRow1);
        rows.add(weekRow2);
        rows.add(weekRow3);
        rows.add(weekRow4);
        rows.add(weekRow5);
        rows.add(weekRow6);

        endTime = System.currentTimeMillis();
        Logger.debug("IStarCalendarViewAdapter", "cycle--->time@ IStarCalendarViewAdapter "
                + " t(t2-t1)=" + (endTime - startTime));
    }

    /**
     * Creates fresh empty lists for the cells, rows and weather views that initView and refreshUI
     * fill.
     */
    public void initData() {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/KellySlab.ttf");
        themeManager = ThemeManager.getInstance();
        dayViews = null;
        dayViews = new ArrayList<>();
        rows = new ArrayList<>();
        weatherViews = new ArrayList<>();
    }

    /**
     * Only the year and month of calendar are used. When CalendarData already holds records for
     * that month they are bound as they are; otherwise the 42 records are built, annotated with
     * lunar date, tips and holiday marks, cached and then bound. isCurrentMonth is passed through
     * to each cell's bind.
     */
    public void updateMonth(GregorianCalendar calendar, boolean isCurrentMonth) {
        GregorianCalendar today = new GregorianCalendar();

        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayDay = today.get(Calendar.DAY_OF_MONTH);

        Logger.error("IStarCalendarViewAdapter", "today:" + todayYear + "-" + todayMonth + "-" + todayDay);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        month += 1;
        daysInMonth = DateUtils.getDaysInMonth(year, month);
        // Weekday of the 1st on the 1..7 scale used for every record's week field; the grid gets
        // dayOfWeek - 1 leading cells from the previous month.
        int dayOfWeek = DateUtils.getDayOfWeek(year, month - 1, 1);

        CalendarData calendarData = CalendarData.getInstance();

        // 从缓存里装载日历信息
        days = calendarData.getCachedCalendars(year, month);
        IStarHoliday holiday;
        // A cache hit skips the holiday, lunar and festival work; marks in a cached list change
        // only when refreshHolidays runs later.
        if (days != null && days.size() > 0) {
            refreshUI(isCurrentMonth);
            return;
        } else {
            days = new ArrayList<>();
        }

        // 获取节假日
        holiday = dataManager.getHoliday(year);

        // month is 1-based here, so month - 2 is the 0-based previous month; for January it is -1,
        // which the lenient GregorianCalendar rolls back to December of year - 1.
        GregorianCalendar lastCalendar = new GregorianCalendar(year, month - 2, 1);
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int lastMonth = lastCalendar.get(Calendar.MONTH);
        lastMonth += 1;
        Logger.error("IStarCalendarViewAdapter", "lastCalendar year:" + lastYear);
        Logger.error("IStarCalendarViewAdapter", "lastCalendar mouth:" + lastMonth);
        int lastDays = DateUtils.getDaysInMonth(lastCalendar.get(Calendar.YEAR), lastMonth);
        // 绘制上月日期
        Logger.error("IStarCalendarViewAdapter", "lastCalendar lastDays:" + lastDays);
        CalendarData.CalendarCache data;
        // 放入开始的间隔内容
        for (int i = dayOfWeek - 1; i > 0; i--) {
            data = new CalendarData.CalendarCache(lastYear, lastMonth, lastDays - i + 1, -1);
            data.week = dayOfWeek - i;
            days.add(data);
        }

        // 放入当前月
        for (int i = 1; i <= daysInMonth; i++) {
            data = new CalendarData.CalendarCache(year, month, i, 0);
            // Continues the weekday cycle from the 1st; with dayOfWeek 3, day 5 gives (3 + 4) % 7
            // = 0, stored as 7, and day 6 wraps to 1.
            int week = (dayOfWeek + i - 1) % 7;
            if (week == 0) {
                week = 7;
            }
            data.week = week;
            days.add(data);
        }

        // 放入下一月的日历
        GregorianCalendar nextCalendar = new GregorianCalendar(year, month, 1);
        int nextYear = nextCalendar.get(Calendar.YEAR);
        int nextMonth = nextCalendar.get(Calendar.MONTH);
        nextMonth += 1;
        Logger.error("IStarCalendarViewAdapter", "nextCalendar year:" + nextYear);
        Logger.error("IStarCalendarViewAdapter", "nextCalendar mouth:" + nextMonth);
        // Fills the grid to 42; with 2 leading days and a 31-day month, 9 cells of the next month
        // follow.
        int nextDays = cellCount - days.size();
        // Weekday of the cell after the month's last day: with dayOfWeek 3 and 31 days, (3 + 30) %
        // 7 + 1 = 6, so the next month's 1st gets week 6.
        dayOfWeek = (dayOfWeek + daysInMonth - 1) % 7 + 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        for (int i = 1; i <= nextDays; i++) {
            data = new CalendarData.CalendarCache(nextYear, nextMonth, i, 1);
            int week = (dayOfWeek + i - 1) % 7;
            if (week == 0) {
                week = 7;
            }
            data.week = week;
            days.add(data);
        }

        // Copies, because markHoliday removes each date it matches from the lists it is given.
        List<String> holidays = new ArrayList<>();
        List<String> workdays = new ArrayList<>();

        if (holiday != null) {
            holidays.addAll(holiday.getHolidays());
            workdays.addAll(holiday.getWorkdays());
        }
        Logger.debug("IStarCalendarViewAdapter", "cycle--->holiday year=" + year + " month=" + month + " 假期 size=" + holidays.size()
                + "  加班 size=" + workdays.size());

        Map<String, Integer> lunarDate = null;
        for (int i = 0; i < days.size(); i++) {
            data = days.get(i);
            // This pass matches only records whose year equals year, so cells from an adjacent
            // year stay at -1 here.
            markHoliday(holidays, workdays, data, year, month);
            // 针对当前月做一次效率优化
            if (i == 0 && lunarDate == null) {
                lunarDate = DateUtils.solarToLunar(data.year, data.month, data.day);
            } else if (lunarDate != null) {
                lunarDate = DateUtils.nextLunarDay(lunarDate.get("y"), lunarDate.get("m"), lunarDate.get("d"));
            }
            if (lunarDate != null) {
                data.lunarYear = lunarDate.get("y");
                data.lunarMonth = lunarDate.get("m");
                data.lunarDay = lunarDate.get("d");
            }
            fillDayInfo(data);
        }

        // 为上一年或者下一年的日历作标识
        int adjacentYear;
        // In December and January the grid reaches into another year whose cells the first pass
        // could not mark; those cells, and any still at -1, are checked against that year's lists.
        // Current-year cells at -1 cannot match, because markHoliday requires the record's year to
        // equal adjacentYear, so they stay -1.
        if (month == 12) {
            adjacentYear = year + 1;
            holiday = dataManager.getHoliday(adjacentYear);

            if (holiday != null) {
                holidays = new ArrayList<>();
                holidays.addAll(holiday.getHolidays());
                workdays = new ArrayList<>();
                workdays.addAll(holiday.getWorkdays());
                for (int i = 0; i < days.size(); i++) {
                    data = days.get(i);

                    if (data.holidayMark == -1 || data.year == adjacentYear) {
                        markHoliday(holidays, workdays, data, adjacentYear, month);
                    }
                }
            }
        } else if (month == 1) {
            adjacentYear = year - 1;
            holiday = dataManager.getHoliday(adjacentYear);
            if (holiday != null) {
                holidays = new ArrayList<>();
                holidays.addAll(holiday.getHolidays());
                workdays = new ArrayList<>();
                workdays.addAll(holiday.getWorkdays());
                for (int i = 0; i < days.size(); i++) {
                    data = days.get(i);
                    if (data.holidayMark == -1 || data.year == adjacentYear) {
                        markHoliday(holidays, workdays, data, adjacentYear, month);
                    }
                }
            }
        }

        // Stored before binding so that the next updateMonth for this month takes the cached
        // branch.
        calendarData.putCachedCalendars(year, month, days);

        refreshUI(isCurrentMonth);
    }

    /**
     * Picks the cell's secondary text. A solar festival wins over a lunar festival, which wins
     * over a solar term; any of these is also kept in extraText and gets the accent color. Without
     * one, tips becomes the lunar day name, or on the first lunar day the lunar month name, looked
     * up by the absolute month value so a negative month maps to the same name.
     */
    public void fillDayInfo(CalendarData.CalendarCache data) {
        // These locals shadow the fields and hold the lunar date, not the displayed month.
        int year = data.lunarYear;
        int month = data.lunarMonth;
        int day = data.lunarDay;

        CalendarData helper = CalendarData.getInstance();

        // 阳历节假日
        String tips = helper.getSolarFestival(data.year, data.month, data.day);

        // 阴历节假日
        if (TextUtils.isEmpty(tips)) {
            tips = helper.getLunarFestival(year, month, day);
        }

        // 24节气
        if (TextUtils.isEmpty(tips)) {
            tips = helper.getSolarTerm(data.year, data.month, data.day);
        }

        // extraText holds only festival or solar term text, so it stays empty whenever tips falls
        // back to a lunar name.
        data.extraText = tips;
        if (!TextUtils.isEmpty(tips)) {
            data.tipsColor = R.color.colorAccent;
        } else {
            if (day <= DateUtils.lunarDayNames.length) {
                tips = DateUtils.lunarDayNames[day - 1];
                // 农历初一显示月份
                if (day == 1 && Math.abs(month) <= DateUtils.lunarMonthNames.length) {
                    tips = DateUtils.lunarMonthNames[Math.abs(month) - 1];
                }
            }
        }
        data.tips = tips;
    }

    /**
     * Binds records to cells only when days holds all 42 entries; otherwise the cells keep what
     * they showed. Weather is applied to the records first so that bind sees it. Each click
     * listener captures its own record, so a tap reports that cell's date with a 1-based month,
     * even for a cell from the previous or next month.
     */
    public void refreshUI(boolean isCurrentMonth) {
        Logger.debug("IStarCalendarViewAdapter", "cycle--->aqi refreshUI ** parent index: "
                + pager.getIndex() + "  isCurrent=" + isCurrentMonth);
        if (days.size() == cellCount) {
            applyWeatherData();
            CalendarView dayView;
            int rowSize = rows.size();
            // Both lists are rebuilt from scratch so they match the newly bound month.
            weatherViews.clear();
            dayViews.clear();
            for (int i = 0; i < rowSize; i++) {
                LinearLayout row = (LinearLayout) rows.get(i);
                for (int j = 0; j < 7; j++) {
                    dayView = (CalendarView) row.getChildAt(j);
                    int index = i * 7 + j;
                    if (cellCount <= index) {
                        break;
                    }
                    final CalendarData.CalendarCache cache = days.get(index);
                    dayView.setCalendarCache(cache);
                    dayView.setAdapter(this);
                    dayView.setDayTypeFace(typeface);
                    dayViews.add(dayView);
                    dayView.bind(pager.getCurrentState(), isCurrentMonth);

                    if (dayView.hasContentFlag()) {
                        weatherViews.add(dayView);
                    }

                    dayView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CalendarViewAdapter.this.selectDate(cache.year, cache.month, cache.day);

                            if (listener != null) {
                                listener.onDayClick(v, cache.year, cache.month, cache.day);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Only stores the data; applyWeatherData or one of the refresh methods must run before the
     * cells change.
     */
    public void setWeatherInfo(WeatherInfo data) {
        weatherInfo = data;
    }

    /**
     * Clears every record's weather, then walks records and forecasts together: the current
     * forecast is applied when a record's date equals it, and only then does the next forecast
     * become current. Forecasts are expected in the grid's ascending date order, and a forecast
     * date missing from the grid stops all later matches. Example: forecasts for the 5th, 6th and
     * 7th, all inside the grid, give weather to exactly those three cells.
     */
    public void applyWeatherData() {
        if (days == null) {
            return;
        }
        int size = days.size();
        // With no forecasts the records are only cleared, so stale weather is not shown.
        if (weatherInfo == null || weatherInfo.getForecasts() == null ||
                weatherInfo.getForecasts().size() < 1) {
            for (int i = 0; i < size; i++) {
                days.get(i).clearWeather();
            }
            return;
        }

        List<DayWeather> weathers = new ArrayList<>();
        weathers.addAll(weatherInfo.getForecasts());

        // Taken from a copy, so weatherInfo's own list is left unchanged.
        DayWeather w = weathers.remove(0);

        for (int i = 0; i < size && weathers.size() >= 0; i++) {
            CalendarData.CalendarCache cp = days.get(i);

            cp.clearWeather();

            if (cp.date.equals(w.date)) {
                cp.setWeather(w.getWeatherType(), w.getMinTemp(), w.getMaxTemp());
                if (weathers.size() != 0) {
                    w = weathers.remove(0);
                }
            }
        }
    }

    /**
     * 外部触发天气数据的刷新
     */
    public void refreshWeather(WeatherInfo data) {
        // A null argument leaves everything as it was. The records are updated first; the cells
        // are redrawn and weatherViews rebuilt only when cells exist and the new data has
        // forecasts, so with empty forecasts the records are cleared but the cells are not redrawn
        // here.
        if (data == null) {
            return;
        }
        Logger.debug("IStarCalendarViewAdapter", "cycle--->weathers refreshWeather by weather city" + data.getCity());
        setWeatherInfo(data);
        applyWeatherData();
        if (dayViews == null || dayViews.size() == 0 || weatherInfo == null || weatherInfo.getForecasts() == null
                || weatherInfo.getForecasts().size() == 0) {
            Logger.debug("IStarCalendarViewAdapter", "cycle--->weathers refreshWeather none ");
        } else {
            int size = dayViews.size();
            CalendarView v;
            weatherViews.clear();
            for (int i = 0; i < size; i++) {
                v = dayViews.get(i);
                v.clearContent();
                if (v.showContent(pager.getCurrentState())) {
                    weatherViews.add(v);
                }
            }
        }
    }

    /**
     * Returns the live list, which each refresh clears and refills.
     */
    public List<View> getWeatherViews() {
        return weatherViews;
    }

    /**
     * 当页面选中的时候重置页面的内容
     */
    public void resetUIByPageSelected(WeatherInfo data) {
        // Unlike refreshWeather, a null argument is stored and clears all weather. Holiday marks
        // are refreshed before each cell resets to its default look and reports its content again,
        // so the redraw uses the current marks.
        setWeatherInfo(data);
        applyWeatherData();
        if (dayViews == null || dayViews.size() == 0) {
            return;
        }
        weatherViews.clear();
        CalendarView v;
        int size = dayViews.size();
        Logger.debug("IStarCalendarViewAdapter", "cycle--->holiday reSetUIByPageSelected() mMonth=" + month + " state=" + pager.getCurrentState());
        refreshHolidays();
        for (int i = 0; i < size; i++) {
            v = dayViews.get(i);
            v.showDefault();
            if (v.showContent(pager.getCurrentState())) {
                weatherViews.add(v);
            }
        }
        Logger.debug("IStarCalendarViewAdapter", "cycle--->weather views: " + weatherViews.size());
    }

    /**
     * Meaningful only after updateMonth has run; the month is 1-based.
     */
    public int getTodayYear() {
        return todayYear;
    }

    public int getTodayMonth() {
        return todayMonth;
    }

    public int getTodayDay() {
        return todayDay;
    }

    public View getPager() {
        return pager;
    }

    /**
     * Re-marks the bound cells against DataManager's current holiday data and repaints each cell's
     * background; a month cached before its holiday data was available gets its marks this way. If
     * the displayed year has no data, that pass is skipped and existing marks stay. It works on
     * the records attached to dayViews, so nothing changes before refreshUI has run.
     */
    public void refreshHolidays() {
        IStarHoliday holiday = dataManager.getHoliday(year);
        List<String> holidays;
        List<String> workdays;
        if (holiday != null) {
            holidays = new ArrayList<>();
            holidays.addAll(holiday.getHolidays());
            workdays = new ArrayList<>();
            workdays.addAll(holiday.getWorkdays());

            for (int i = 0; i < dayViews.size(); i++) {
                CalendarView v = dayViews.get(i);
                CalendarData.CalendarCache cp = v.getCalendarCache();

                markHoliday(holidays, workdays, cp, year, month);
                v.applyBackground();
            }
        }

        // Same adjacent-year pass as in updateMonth; only the cells it re-marks are repainted.
        if (month == 12) {
            int adjacentYear = year + 1;
            holiday = dataManager.getHoliday(adjacentYear);
            if (holiday == null) {
                return;
            }
            holidays = new ArrayList<>();
            holidays.addAll(holiday.getHolidays());
            workdays = new ArrayList<>();
            workdays.addAll(holiday.getWorkdays());
            for (int i = 0; i < dayViews.size(); i++) {
                CalendarView v = dayViews.get(i);
                CalendarData.CalendarCache cp = v.getCalendarCache();

                if (cp.holidayMark == -1 || cp.year == adjacentYear) {
                    markHoliday(holidays, workdays, cp, adjacentYear, month);
                    v.applyBackground();
                }
            }
        }

        if (month == 1) {
            int adjacentYear = year - 1;
            holiday = dataManager.getHoliday(adjacentYear);
            if (holiday != null) {
                holidays = new ArrayList<>();
                holidays.addAll(holiday.getHolidays());
                workdays = new ArrayList<>();
                workdays.addAll(holiday.getWorkdays());
                for (int i = 0; i < dayViews.size(); i++) {
                    CalendarView v = dayViews.get(i);
                    CalendarData.CalendarCache cp = v.getCalendarCache();

                    if (cp.holidayMark == -1 || cp.year == adjacentYear) {
                        markHoliday(holidays, workdays, cp, adjacentYear, month);
                        v.applyBackground();
                    }
                }
            }
        }
    }

    /**
     * Sets holidayMark to 0 for a holiday, 1 for a workday and -1 otherwise. Only cells whose year
     * equals the year argument can match, and month is not used. A matched entry is removed from
     * the list passed in, so callers hand in fresh copies and one date string marks at most one
     * cell. A date in both lists counts as a holiday.
     */
    public void markHoliday(List<String> holidays, List<String> workdays, CalendarData.CalendarCache data, int year, int month) {
        // Reset before matching, so a date no longer in either list loses its earlier mark.
        data.holidayMark = -1;
        boolean isHoliday = false;
        if (data.year == year) {
            for (int i = 0, size = holidays.size(); i < size; i++) {
                // Compared against the record's monthDay string, so list entries must use that
                // same format.
                if (holidays.get(i).equals(data.monthDay)) {
                    data.holidayMark = 0;
                    holidays.remove(i);
                    isHoliday = true;
                    break;
                }
            }
            if (!isHoliday) {
                for (int i = 0, size = workdays.size(); i < size; i++) {
                    if (workdays.get(i).equals(data.monthDay)) {
                        data.holidayMark = 1;
                        workdays.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Restores the earlier selected cell when the date changes, clears the selected flag on every
     * cell and marks the cell whose record matches; the grid covers 42 consecutive days, so at
     * most one cell can match. If none matches, selectedView still refers to the earlier cell.
     * Before refreshUI, dayViews is empty and only the date is recorded.
     */
    public void selectDate(int year, int month, int day) {
        if ((selectedYear != year || selectedMonth != month || selectedDay != day)
                && selectedView != null) {
            selectedView.restoreState();
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        CalendarView v;
        CalendarData.CalendarCache calendarCache;
        for (int i = 0, size = dayViews.size(); i < size; i++) {
            v = dayViews.get(i);
            calendarCache = v.getCalendarCache();

            v.setSelected(false);

            if (calendarCache.year == year && calendarCache.month == month && calendarCache.day == day) {
                v.markSelected();
                selectedView = v;
            }
        }
    }

    public void onDeselect() {
    }

    /**
     * Inflated without a parent, so the XML root's layout attributes are not applied;
     * pager.addView then gives the view default params.
     */
    public View inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.view_calendar, null);
    }

    /**
     * Width comes from the weight: each of the seven cells gets weight 1, so they split the row
     * evenly.
     */
    public LinearLayout.LayoutParams createRowParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.setMargins(0, 0, 0, 0);
        return params;
    }

    public RelativeLayout.LayoutParams createCalendarParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Square day-number box sized by CalendarFragment.dayTextSize, centered horizontally and
     * placed 2 dp below the top.
     */
    public RelativeLayout.LayoutParams createDayParams() {
        int dayMarginTop = Utils.dipToPx(context, 2.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CalendarFragment.dayTextSize, CalendarFragment.dayTextSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dayMarginTop;
        return params;
    }

    /**
     * The tips line spans the cell's width and sits 10 dp above its bottom edge.
     */
    public RelativeLayout.LayoutParams createTipParams() {
        int bottom = Utils.dipToPx(context, 10.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = bottom;
        return params;
    }

    /**
     * Each cell is a CalendarView wrapping one FadeLayout that holds the day number and the tips
     * line, with a tag set on each of the three children. bindViews runs only after both text
     * views are attached.
     */
    public CalendarView createDayView() {
        CalendarView v = new CalendarView(context);
        FadeLayout calendarLayout = new FadeLayout(context);

        calendarLayout.setTag("rlcal");

        TextView dayText = new TextView(context);
        dayText.setGravity(Gravity.CENTER);
        dayText.setTag("mth");
        dayText.setTextSize(CalendarFragment.dayFontSize);
        calendarLayout.addView(dayText, dayTextParams);

        TextView tipsText = new TextView(context);
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setTag("cmth");
        tipsText.setTextSize(CalendarFragment.dayChinaSize);
        tipsText.setSingleLine();
        // Keeps the tips to one line about four character widths wide, ending in an ellipsis when
        // longer.
        tipsText.setMaxEms(4);
        tipsText.setEllipsize(TextUtils.TruncateAt.END);
        calendarLayout.addView(tipsText, tipTextParams);

        v.addView(calendarLayout, calendarLayoutParams);
        v.bindViews();
        return v;
    }

    /**
     * One params object is reused for all seven cells in the row.
     */
    public void fillRow(LinearLayout row) {
        LinearLayout.LayoutParams rowParams = createRowParams();
        for (int i = 0; i < 7; i++) {
            CalendarView v = createDayView();
            v.setBackgroundResource(R.color.transparent);
            v.setPadding(0, 0, 0, 0);
            row.addView(v, rowParams);
        }
    }

    /**
     * Called after the adapter has updated the selection; the month is 1-based, as stored in the
     * records.
     */
    public interface OnDayClickListener {
        void onDayClick(View view, int year, int month, int day);
    }

}
