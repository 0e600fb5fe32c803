/*
 * Calendar screen made of a horizontal header pager driven by CalendarPagerAdapter and a vertical
 * month pager, a VScrollerView driven by CalendarPagerAdapter2. Weather, refreshing and topVisible
 * may arrive before the view exists. They are kept in fields and pushed into the adapters in
 * onCreateView, while later calls push them directly once headerAdapter is non-null. A month page
 * selection goes through showMonth, which sets the header's year and month and fills the day
 * header through showCachedDate. Header swipes select the matching month page, and month drags
 * move the header through scrollToPage and switchPage.
 */
package com.veltetro.istar.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.ui.SearchLocationActivity;
import com.veltetro.istar.ui.base.BaseFragment;
import com.veltetro.istar.ui.calendar.CalendarPagerAdapter;
import com.veltetro.istar.ui.calendar.CalendarPagerAdapter2;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;
import com.veltetro.istar.util.CalendarData;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.LunarAlmanac;
import com.veltetro.istar.util.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日历界面: the header pager (weather, day detail), the row of week names and the month pager.
 */
public class CalendarFragment extends BaseFragment {

    /**
     * Sizes of a day cell, set from the screen before the first month is built. dayTextSize,
     * dayMarginTop, weatherMarginBottom and weatherIconLeft are px; dayFontSize and dayChinaSize
     * are sp.
     */
    public static int dayTextSize;
    public static int dayMarginTop;
    public static int weatherMarginBottom;
    public static int weatherIconLeft;
    public static float dayFontSize;
    public static float dayChinaSize;

    /**
     * Code of the shown weather; the weather header reads it when it shows.
     */
    public String weatherCode;

    /**
     * Stays null until setListener is called; notifyExpand and notifyCollapse do nothing while it
     * is unset.
     */
    private CalendarListener listener;
    /**
     * The last info from setWeatherInfo or setWeatherData; null until one arrives, and
     * onCreateView shows it only when it is set.
     */
    private WeatherInfo weather;
    /**
     * Remembered so that onCreateView can apply it to a header adapter built after setRefreshing
     * was called.
     */
    private boolean refreshing;
    /**
     * Remembered for the same reason as refreshing, and applied through setRefreshVisible.
     */
    private boolean topVisible;

    private ViewPager headerPager;
    private CalendarPagerAdapter headerAdapter;
    private VScrollerView monthScroller;
    private CalendarPagerAdapter2 monthAdapter;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        Context context = getActivity();
        // Runs first, so the static sizes already hold this screen's values when
        // CalendarPagerAdapter2 builds its first month.
        initSizes(context);

        headerPager = view.findViewById(R.id.vp_calendar_top);
        headerAdapter = new CalendarPagerAdapter(context);
        headerAdapter.setListener(this);
        headerPager.setAdapter(headerAdapter);
        headerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Header page 0 is the weather page of the grid (1), header page 1 its plain page (2).
                headerAdapter.switchPage(position);
                // Example: a swipe to header page 0 selects month page index 1, and header page 1
                // selects index 2.
                monthAdapter.selectPageIndex(position + 1);
            }
        });

        LinearLayout weekNames = view.findViewById(R.id.ly_week_names);
        CalendarData calendarData = CalendarData.getInstance();
        // Child i gets getWeekName(i + 1), so the names are asked for 1-based; the number of
        // children in the layout decides how many are asked for.
        for (int i = 0; i < weekNames.getChildCount(); i++) {
            ((TextView) weekNames.getChildAt(i)).setText(calendarData.getWeekName(i + 1));
        }

        monthScroller = view.findViewById(R.id.vs_calendar_month);
        monthAdapter = new CalendarPagerAdapter2(context, this);
        monthAdapter.setWeather(weather);
        // setScroller gives the scroller its own listener, which the call below replaces.
        monthAdapter.setScroller(monthScroller);
        // Replaces the listener setScroller set: the same page selection, then the header follows.
        monthScroller.setOnPageChangeListener(new VScrollerView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMonth(position);
            }

            @Override
            public void onScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // The adapter must be set before setCurrentItem, because populate reads it without a null
        // check.
        monthScroller.setAdapter(monthAdapter);
        // currentItem starts at 0, so unless initialPosition is 0 this fires onPageSelected and
        // showMonth fills the header. The height may still be 0 here; onSizeChanged scrolls to the
        // page once the view has its size.
        monthScroller.setCurrentItem(CalendarPagerAdapter2.initialPosition);

        if (weather != null) {
            showWeather(weather);
        }
        // Applies the flags that may have been stored before the header adapter existed.
        headerAdapter.setExpanded(refreshing);
        headerAdapter.setRefreshVisible(topVisible);
        return view;
    }

    /**
     * A cell is a seventh of the screen width; the text sizes follow the width in dp, 18 sp and
     * 10 sp at 360 dp.
     */
    private void initSizes(Context context) {
        DisplayMetrics metrics = Utils.getDisplayMetrics(context);
        // Example: 1080 px wide at density 3 gives cell 154, widthDp 360, dayFontSize 18,
        // dayChinaSize 10 and dayTextSize 102.
        int cellWidth = metrics.widthPixels / 7;
        float widthDp = metrics.widthPixels / metrics.density;
        dayFontSize = widthDp / 20;
        dayChinaSize = widthDp / 36;
        // Multiplying before dividing keeps integer precision: 154 * 2 / 3 gives 102, while 154 /
        // 3 * 2 would give 102 only by luck.
        dayTextSize = cellWidth * 2 / 3;
        dayMarginTop = Utils.dipToPx(context, 2.0f);
        // The description sits one temperature line above the cell's bottom.
        weatherMarginBottom = (int) (dayChinaSize * metrics.scaledDensity * 1.3f);
        weatherIconLeft = cellWidth / 10;
        Logger.debug("CalendarFragment", "cycle--->sizes cell=" + cellWidth + " day=" + dayTextSize + " font=" + dayFontSize + " china=" + dayChinaSize);
    }

    private void showMonth(int position) {
        // The adapter updates its selection first, so the getters below read the new page's date.
        monthAdapter.onScrollPageSelected(position);
        int year = monthAdapter.getSelectedYear();
        // The selected month is 0-based after a page selection.
        int month = monthAdapter.getSelectedMonth() + 1;
        headerAdapter.setYear(String.valueOf(year));
        headerAdapter.setMonthIcon(String.valueOf(month));
        // Passing no view makes showCachedDate look the day up in the cached month.
        showCachedDate(null, year, month, monthAdapter.getSelectedDay());
    }

    private void showWeather(WeatherInfo info) {
        headerAdapter.setWeather(info);
        headerAdapter.setLocation(info.getCity());
        // An expired answer is not animated and switches the header to today mode, while a fresh
        // one animates with its info.
        boolean expired = WeatherInfo.isExpired(info, 3600);
        headerAdapter.updateAnimate(!expired, info);
        headerAdapter.setTodayMode(expired);
    }

    /**
     * The cached weather, kept until the view shows it.
     */
    public void setWeatherInfo(WeatherInfo info) {
        this.weather = info;
        // info must not be null; a null info throws at getWeatherType.
        this.weatherCode = info.getWeatherType();
    }

    /**
     * Fresh weather for the header and the shown month.
     */
    public void setWeatherData(WeatherInfo info) {
        this.weather = info;
        this.weatherCode = info.getWeatherType();
        // headerAdapter and monthAdapter are both created in onCreateView, so a non-null
        // headerAdapter also means monthAdapter is ready. Before that the info is only stored and
        // is shown when the view is created.
        if (headerAdapter != null) {
            showWeather(info);
            monthAdapter.updateWeather(info);
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (headerAdapter != null) {
            headerAdapter.setExpanded(refreshing);
        }
    }

    public void setTopVisible(boolean visible) {
        this.topVisible = visible;
        if (headerAdapter != null) {
            headerAdapter.setRefreshVisible(visible);
        }
    }

    /**
     * A year's holidays arrived: the shown month marks them again.
     */
    public void refreshCalendar() {
        if (monthAdapter != null) {
            monthAdapter.refreshCurrentView();
        }
    }

    /**
     * Back to this month with today selected.
     */
    public void jumpToToday() {
        // Does nothing before the view is created.
        if (monthAdapter == null) {
            return;
        }
        Logger.debug("CalendarFragment", "cycle--->jumpToToday");
        Calendar today = Calendar.getInstance();
        // Order matters: reset detaches every month page and sets the scroller's current item to
        // 0, so the setCurrentItem call below counts as a change. That change fires showMonth and
        // rebuilds the pages around today.
        monthAdapter.backToToday();
        monthScroller.reset();
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month that onDayClick
        // receives.
        monthAdapter.onDayClick(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        monthScroller.setCurrentItem(CalendarPagerAdapter2.initialPosition);
    }

    public void onLocationClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        // Started by the activity, so its onActivityResult sees request code 2.
        getActivity().startActivityForResult(intent, 2);
    }

    public void notifyExpand() {
        if (listener != null) {
            listener.onExpand();
        }
    }

    public void notifyCollapse() {
        if (listener != null) {
            listener.onCollapse();
        }
    }

    /**
     * Fills the day header for a date of the month grid: the clicked cell's data, or the cached
     * month's when no cell is given. month is 1-based.
     */
    public void showCachedDate(View view, int year, int month, int day) {
        // A null view, or a view that is not a CalendarView, falls through to the cached lookup.
        CalendarData.CalendarCache cache = view instanceof CalendarView
                ? ((CalendarView) view).getCalendarCache() : findCachedDay(year, month, day);
        // Nothing is shown when the month is not cached yet or the header does not exist.
        if (cache == null || headerAdapter == null) {
            return;
        }
        // GregorianCalendar takes a 0-based month, hence month - 1.
        Calendar calendar = new GregorianCalendar(year, month - 1, day);
        headerAdapter.setDate(year, month, day);
        headerAdapter.setDayInfo(cache.date, calendar.get(Calendar.DAY_OF_WEEK));
        // The lunar date goes in before the ganzhi, whose text ends with it.
        String lunarMonth = DateUtils.lunarMonthNames[Math.abs(cache.lunarMonth) - 1];
        if (cache.lunarMonth < 0) {
            lunarMonth = "闰" + lunarMonth;
        }
        headerAdapter.setChinaDate(lunarMonth + DateUtils.lunarDayNames[cache.lunarDay - 1]);
        CalendarData calendarData = CalendarData.getInstance();
        headerAdapter.setChinaTianGanDiZhi(calendarData.buildCalendarMap(cache));
        headerAdapter.setYiJi(new LunarAlmanac().getYiJi(year, month, day));
        // The festival or solar term of the day, else its weekday.
        String tip = cache.extraText;
        // extraText is null or empty on days without a festival or solar term.
        if (TextUtils.isEmpty(tip)) {
            tip = "星期" + calendarData.getWeekName(cache.week);
        }
        headerAdapter.setWeekText(tip);
    }

    private CalendarData.CalendarCache findCachedDay(int year, int month, int day) {
        // Returns null when this month has not been cached, and the result is then null.
        List<CalendarData.CalendarCache> days = CalendarData.getInstance().getCachedCalendars(year, month);
        if (days != null) {
            for (CalendarData.CalendarCache cache : days) {
                if (cache.year == year && cache.month == month && cache.day == day) {
                    return cache;
                }
            }
        }
        return null;
    }

    /**
     * A month is dragged sideways: page 1 (weather) reports a growing positive scroll, page 2
     * (plain) a negative one; the header pager follows between its two pages.
     */
    public void scrollToPage(int page, int scrollX, int width, int touchSlop) {
        // Example with width 1080: on page 1, scrollX 300 moves the header to 300; on page 2,
        // scrollX -300 moves it to 780. Values are kept within 0 to 1080.
        int x = page == 2 ? width + scrollX : scrollX;
        x = Math.max(0, Math.min(width, x));
        headerPager.scrollTo(x, 0);
    }

    /**
     * The month's page changed: the header shows the weather page for WEATHER, the day page
     * otherwise.
     */
    public void switchPage(int position, CalendarParentView.CalendarMode mode) {
        Logger.debug("CalendarFragment", "state--->switchPage position=" + position + " mode=" + mode);
        // true makes the header pager animate to the page instead of jumping.
        headerPager.setCurrentItem(mode == CalendarParentView.CalendarMode.WEATHER ? 0 : 1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so headerAdapter is set here.
        headerAdapter.setWthPause(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        headerAdapter.setWthPause(true);
    }

    /**
     * Told by notifyExpand and notifyCollapse when the header expands or collapses.
     */
    public interface CalendarListener {
        void onExpand();

        void onCollapse();
    }
}
