package com.veltetro.istar.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veltetro.istar.R;
import com.veltetro.istar.config.ServerConfig;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.VScrollerView;
import com.veltetro.istar.ui.view.ViewPagerAdapter;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one month per position. Four CalendarParentView instances are reused across all 1000
 * positions, keyed by position modulo pageCount.
 */
public class CalendarPagerAdapter2 extends ViewPagerAdapter implements CalendarViewAdapter.OnDayClickListener, CalendarParentView.PageChangeListener {

    /**
     * This is the number of reused views. Positions p and p+4 share one view, so a view must leave
     * its parent before its slot is handed out again.
     */
    private final int pageCount = 4;
    private final int switchDelayMillis = 1000;
    /**
     * These are static and every constructor overwrites them, so all instances use the colors read
     * from the last Context passed in.
     */
    public static int colorWhite;
    public static int colorBlack;
    public static int colorRed;
    public static int colorGray;
    public static int colorOrange;
    public static int colorTransparent;
    public static int colorHoliday;
    public static int colorOvertime;
    public WeatherInfo weather;
    public VScrollerView scroller;
    public Map<Integer, View> itemViews;

    /**
     * getCurrentView, getPreviousView and getNextView all read this, so it must hold the shown
     * position before they are called.
     */
    public int currentPosition = initialPosition;

    /**
     * Position of the month at creation (offset 0). With getCount of 1000, paging reaches 100
     * months back and 899 forward.
     */
    public static int initialPosition = 100;
    boolean enabled = true;

    public Context context;
    int initYear, initMonth, initDay;
    int selectedYear, selectedMonth, selectedDay;
    CalendarFragment listener;
    public CalendarParentView.CalendarMode viewState;
    long startTime;
    long endTime;

    public CalendarPagerAdapter2(Context context, CalendarFragment listener) {
        Logger.debug("MouthAdapter", "cycle--->MouthAdapter");
        this.context = context;

        GregorianCalendar calendar = new GregorianCalendar();
        initYear = calendar.get(Calendar.YEAR);
        initMonth = calendar.get(Calendar.MONTH);
        initDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedYear = initYear;
        selectedMonth = initMonth;
        selectedDay =initDay;
        this.listener = listener;
        viewState = CalendarParentView.CalendarMode.WEATHER;
        initColors();
        startTime = System.currentTimeMillis();
        initItemViews();
        endTime = System.currentTimeMillis();
        Logger.debug("MouthAdapter", "cycle--->time@ MouthAdapter  t(t2-t1)=" + (endTime - startTime));
    }


    public int getCurrentPosition() {
        return currentPosition;
    }


    public void initItemViews() {
        itemViews = new HashMap<>();
        CalendarParentView view = createCalendarView();
        // Builds the view for the starting slot (100 % 4 = 0), so getCurrentView has a view before
        // the pager instantiates any page.
        int pos = initialPosition % pageCount;
        itemViews.put(pos, view);
    }

    public CalendarParentView createCalendarView() {
        CalendarParentView view = new CalendarParentView(context, this);
        view.setObserver(this);
        view.setCalendarObserver(this);
        return view;
    }
    private void setupScroller() {
        scroller.reset();
        scroller.setOnPageChangeListener(new VScrollerView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onScrollPageSelected(position);
            }

            @Override
            public void onScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    public int getCount() {
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pos = position % pageCount;
        Logger.debug("MouthAdapter", "cycle--->instantiateItem backToDay positin=" + position + "  pos=" + pos);
        // Reuses the slot's view if present. New views get a 1-based index, so slot 2 gets index
        // 3.
        CalendarParentView view = (CalendarParentView) itemViews.get(pos);
        if (view == null) {
            view = createCalendarView();
            view.setIndex(pos + 1);
            itemViews.put(pos, view);
        }
        // Month offset from the starting position, e.g. position 98 is two months back.
        int dec = position - initialPosition;

        GregorianCalendar calendar = new GregorianCalendar();
        int mIndex = getMonthIndex(dec);
        // Clamps the day before shifting, to the length of the page's month in the page's year. The
        // calendar is lenient, so Jan 31 moved one month would roll into March; with maxDay 28 it
        // lands on Feb 28. The month is passed 1-based.
        int maxDay = DateUtils.getDaysInMonth(new GregorianCalendar(initYear, initMonth + dec, 1).get(Calendar.YEAR), mIndex+1);
        if (calendar.get(Calendar.DAY_OF_MONTH) > maxDay) {
            calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        }
        // Months past 11 or below 0 roll the year, e.g. November (10) + 3 gives February of the
        // next year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + dec);
        // Only offsets -1, 0 and 1 animate.
        boolean animate = Math.abs(dec) > 1 ? false : true;
        view.applyMode(viewState);
        view.setCalendar(calendar, animate);
        // addView throws if the view still has a parent, which is why destroyItem and detachView
        // remove it first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug("MouthAdapter", "cycle--->destroyItem backToDay position=" + position);
        container.removeView((View) object);
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public void setScroller(VScrollerView scroller) {
        this.scroller = scroller;
        setupScroller();
    }

    @Override
    public void onDayClick(View view, int year, int month, int day) {
        // Kept across page changes; onScrollPageSelected clamps selectedDay to each target month.
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (listener != null)
            listener.showCachedDate(view, year, month, day);
    }

    public void setWeather(WeatherInfo weather) {
        this.weather = weather;
    }

    public void updateWeather(WeatherInfo w) {
        Logger.debug("MouthAdapter", "cycle--->weathers refreshWeathers mCurrentPos=" + currentPosition);
        this.weather = w;
        // Only the current view gets the new weather here. A page that becomes current receives it
        // through refreshPageUi.
        getCurrentView().refreshWeather(weather);
    }

    public void refreshPageUi() {
        CalendarParentView currentView = getCurrentView();
        Logger.debug("MouthAdapter", "cycle--->aqi reSetUIByPageSelected current index=" + currentView.getIndex());
        currentView.updateWeather(weather);
        // Neighbours may not be instantiated yet, so they are null-checked.
        CalendarParentView prev = getPreviousView();
        if (prev != null) {
            prev.reloadCalendar();
        }
        CalendarParentView next = getNextView();
        if (next != null) {
            next.reloadCalendar();
        }
    }

    public CalendarParentView getCurrentView() {
        return getViewAt(currentPosition);
    }

    public CalendarParentView getPreviousView() {
        return getViewAt(currentPosition - 1);
    }

    public CalendarParentView getNextView() {
        return getViewAt(currentPosition + 1);
    }

    public CalendarParentView getViewAt(int position) {
        // Java's % keeps the sign, so a negative position gives a negative key with no stored view
        // and null is returned.
        return (CalendarParentView) itemViews.get(position % pageCount);
    }

    public CalendarParentView.CalendarMode getViewState() {
        return viewState;
    }


    @Override
    public void onPageScroll(int page, int scrollX, int width, int touchSlop) {
        Logger.debug("MouthAdapter", "scroller page: pos=" + page+" offset="+scrollX +" width="+width+"  slop="+touchSlop);
        if (listener != null)
            listener.scrollToPage(page, scrollX, width, touchSlop);
    }

    @Override
    public void onPageSelected(int position) {
        // Page 1 gives WEATHER and any other page NORMAL. Neighbours switch too, so they match
        // when scrolled into view.
        viewState = stateOf(position);
        Logger.debug("MouthAdapter", "state--->onPageSelect page="+position+"  state=" + viewState);
        // Neighbours may not be instantiated yet, so they are null-checked.
        if (getPreviousView() != null)
            getPreviousView().applyMode(viewState);
        if (getNextView() != null)
            getNextView().applyMode(viewState);
        if (listener != null)
            listener.switchPage(position, viewState);
    }

    public void refreshCurrentView() {
        getCurrentView().refresh();
    }

    public void initColors() {
        colorWhite = context.getResources().getColor(R.color.white_a);
        colorRed = context.getResources().getColor(R.color.red_a);
        colorBlack = context.getResources().getColor(R.color.black);
        colorGray = context.getResources().getColor(R.color.gray_d);
        colorOrange = context.getResources().getColor(R.color.org_a);
        colorTransparent = context.getResources().getColor(R.color.transparent);
        colorHoliday = context.getResources().getColor(R.color.holiday);
        colorOvertime = context.getResources().getColor(R.color.jiaban);
    }


    public void backToToday() {
        Logger.debug("MouthAdapter", "state--->backToDay");
        // Only the slots the pager has used hold a view, so each stored view is visited.
        // Detaching them lets the pager add them again after the reset.
        for (View view : itemViews.values()) {
            detachView(view);
        }
        currentPosition = initialPosition;
    }

    public void detachView(View view) {
        if (view.getParent() != null) {
            Logger.debug("MouthAdapter", "state--->backToDay: view parent is not null");
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            Logger.debug("MouthAdapter", "state--->backToDay: view parent is null");
        }
    }

    // wraps the month offset from the initial month into the range 0..11
    public int getMonthIndex(int dec) {
        // Java's % keeps the sign of dec, hence the +12 branch. With initMonth 3 and dec -5: (-5 +
        // 12 + 3) % 12 = 10.
        return dec >= 0 ? ((dec + initMonth) % 12) : (((dec % 12) + 12 + initMonth) % 12);
    }

    public void onScrollPageSelected(int position) {
        int dec = position - initialPosition;
        // This 0-based month is used only to clamp the day below. Year and month are then
        // recomputed from the calendar.
        selectedMonth = getMonthIndex(dec);
        Logger.debug("MouthAdapter", "cycle--->onPageSelected positin=" + position + "  mCYear=" + selectedYear + "  mCMouth=" + (selectedMonth+1) + " mCDay="+selectedDay+"  dec=" + dec);
        {
            // Starts from the first of this month, so the shift cannot overflow the month, and the
            // year follows the shift, e.g. December + 1 gives January of the next year.
            Calendar c = Calendar.getInstance();
            int maxDay = DateUtils.getDaysInMonth(new GregorianCalendar(initYear, initMonth + dec, 1).get(Calendar.YEAR), selectedMonth+1);
            if (selectedDay > maxDay) {
                selectedDay = maxDay;
            }
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + dec);
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
        }
        // Must be set before getCurrentView and refreshPageUi below, which read it.
        currentPosition = position;

        Logger.debug("MouthAdapter", "state--->onPageSelect state=" + viewState);
        CalendarParentView currentView = getCurrentView();
        Logger.debug("MouthAdapter", "cycle--->onPageSelected positin=" + position + "  mCYear=" + selectedYear + "  mCMouth=" + (selectedMonth+1) + " mCDay="+selectedDay);
        // Month is passed 1-based.
        loadHolidays(selectedYear, selectedMonth + 1);

        currentView.setMode(viewState);
        refreshPageUi();
        currentView.setDate(selectedYear, selectedMonth + 1, selectedDay);

    }

    public void loadHolidays(int year, int month) {
        Logger.debug("MouthAdapter", "cycle--->judgeGetHolidays() month=" + month);
        int y;
        // Months are 1-based. November and December fetch the next year's holidays, January and
        // February the previous year's, and March to October fetch nothing.
        if (month >= 11) {
            y = year + 1;
        } else if (month > 2) {
            return;
        } else {
            y = year - 1;
        }
        IStarHoliday holiday = DataManager.getInstance().getHoliday(y);
        // Requests the year only when nothing, or an empty list, is cached.
        if (holiday == null || holiday.getHolidays().size() < 1)
            ServerConfig.getInstance().loadHolidays(y, true);
    }

    public void selectPageIndex(int pagePosition) {
        // Page 1 maps to Right and any other value to Left.
        CalendarParentView.Direction dir = pagePosition == 1 ? CalendarParentView.Direction.Right : CalendarParentView.Direction.Left;
        getCurrentView().changePage(dir, 0.0f, true);
        viewState = stateOf(pagePosition);
        Logger.debug("MouthAdapter", "state--->selectPageIndex position="+pagePosition+"  state=" + viewState);
        if (getPreviousView() != null)
            getPreviousView().applyMode(viewState);
        if (getNextView() != null)
            getNextView().applyMode(viewState);
    }

    /**
     * Only 1 gives WEATHER; 2 and every other value give NORMAL.
     */
    public CalendarParentView.CalendarMode stateOf(int position) {
        CalendarParentView.CalendarMode state = CalendarParentView.CalendarMode.NORMAL;
        switch (position) {
            case 1:
                state = CalendarParentView.CalendarMode.WEATHER;
                break;
            case 2:
                state = CalendarParentView.CalendarMode.NORMAL;
                break;
            default:
                break;
        }
        return state;
    }
}
