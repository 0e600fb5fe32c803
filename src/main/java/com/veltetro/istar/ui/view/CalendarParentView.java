/*
 * Turns horizontal swipes into a switch between two pages, page 1 for weather and page 2 for the
 * plain calendar, and cross-fades the two layers inside every item that CalendarViewAdapter
 * returns from getWeatherViews. onInterceptTouchEvent decides from the first moves whether a
 * gesture is a horizontal drag. onTouchEvent then passes each move to moveDrag, which turns finger
 * travel into a fraction that drives the layer alphas and reports scrolling to the
 * PageChangeListener. On release endDrag calls changePage, which steps mCurrentPage and starts a
 * fade run on animHandler; a cancelled drag calls settlePage instead. The fade direction is read
 * from calendarHost's mode, while page bounds come from mCurrentPage, which setMode derives from a
 * mode.
 */
package com.veltetro.istar.ui.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.ui.calendar.CalendarPagerAdapter2;
import com.veltetro.istar.ui.calendar.CalendarViewAdapter;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.Utils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarParentView extends FrameLayout{

    public Context mContext;

    public CalendarPagerAdapter2 calendarHost;

    /**
     * Created in initView, which the constructor calls, so every method that delegates to it
     * relies on the constructor having run.
     */
    CalendarViewAdapter calendarAdapter;

    private int mScreenWidth;

    private PageChangeListener mObserver;

    /**
     * True from the first tracked move in moveDrag until endDrag or a cancelled drag clears it.
     */
    public boolean isScrolling = false;
    /**
     * Absolute fraction from the latest move, e.g. 0.25. endDrag passes it to changePage as the
     * alpha and then resets it to 0.
     */
    float mLastOffset;
    private int mEdgeSize;

    private int mMaxEdgeWidth;

    /**
     * Stays -1 until an ACTION_DOWN reaches onTouchEvent, which stores pointer 0's id.
     */
    private int mActivePointerId = -1;

    /**
     * The integer positions and deltas are written only by onInterceptTouchEvent. onTouchEvent
     * reads mDeltaX and mDeltaY on ACTION_UP and zeroes them there.
     */
    private int mDownX;
    private int mDownY;
    private int mCurrentX;
    private int mCurrentY;
    private int mDeltaX;
    private int mDeltaY;

    private int mMaxFlingVelocity;

    private int mDistanceLimit;
    /**
     * Determines speed during touch scrolling
     */
    private VelocityTracker mVelocityTracker;

    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;

    long mDragStartTime;

    public CalendarMode getCurrentState() {
        return getMonthAdapterState();
    }

    /**
     * 当前页，1、2
     */
    private int mCurrentPage = 1;

    private int mMeasuredWidth;
    private int mTouchSlop;

    private boolean mIsBeingDragged = false;
    /**
     * Once a mostly vertical move sets this, interception returns false for the rest of the
     * gesture until the next ACTION_DOWN clears it.
     */
    private boolean mUnableToDrag = false;

    /**
     * -1 until setIndex is called; here it is only logged.
     */
    public int mIndex = -1;

    public enum CalendarMode {
        NORMAL, WEATHER
    }

    public enum Direction {
        Left, Right
    }

    public void setCalendarObserver(CalendarViewAdapter.OnDayClickListener listener) {
        calendarAdapter.setListener(listener);
    }


    /**
     * calendarHost must be non-null, since getCurrentState and settlePage dereference it directly.
     */
    public CalendarParentView(Context context, CalendarPagerAdapter2 calendarHost) {
        super(context);

        mContext = context;
        this.calendarHost = calendarHost;
        initDimensions();
        initView();

    }
    public void setIndex(int index){
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * CalendarMode is read from calendarHost, which must not be null.
     */
    public CalendarMode getMonthAdapterState() {
        return calendarHost.getViewState();

    }

    public void initDimensions() {
        mScreenWidth = Utils.getDisplayMetrics(mContext).widthPixels;
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;
        // With density 2.0 this gives a limit of 800 px and, below, an edge cap of 32 px.
        // mTouchSlop is the paging slop, used as the minimum travel by both touch methods.
        mDistanceLimit = (int) (400 * density);
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMaxEdgeWidth = (int) (16 * density);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        Logger.debug("IStarCalendarParentView", "mTouchSlop==" + mTouchSlop);
    }

    public void initView() {
        Logger.debug("IStarCalendarParentView", "cycle--->initView");
        calendarAdapter = new CalendarViewAdapter(getContext(), this);
        // Starts on page 1, the weather page, matching what setMode does for WEATHER.
        mCurrentPage = 1;


    }

    public boolean cancelDrag() {
        // Clears both drag flags and releases the velocity tracker; the result is always false.
        resetDragState();
        return false;
    }


    /**
     * 设置月历
     *
     * @param calendar
     * @param isCurrentMonth
     */
    public void setCalendar(GregorianCalendar calendar, boolean isCurrentMonth) {

        Logger.debug("IStarCalendarParentView", "cycle--->setCalendar  view index:  " + mIndex + "  year: " + calendar.get(Calendar.YEAR) + "  mouth: " + (calendar.get(Calendar.MONTH) + 1) + "  isCurrent=" + isCurrentMonth);
        calendarAdapter.updateMonth(calendar, isCurrentMonth);

    }

    public void refreshWeather(WeatherInfo weather) {
        Logger.debug("IStarCalendarParentView", "cycle--->refreshWeather(weather) page=" + mCurrentPage);
        calendarAdapter.refreshWeather(weather);
    }

    /**
     * WEATHER maps to page 1 and NORMAL to page 2. Any other value, such as null, leaves the page
     * unchanged.
     */
    public void setMode(CalendarMode mode) {

        if (mode == CalendarMode.WEATHER) {
            mCurrentPage = 1;
        } else if (mode == CalendarMode.NORMAL) {
            mCurrentPage = 2;
        }
    }

    /**
     * Both modes set a white pager background. NORMAL also resets every weather-view item through
     * showDefault, which needs each item to be a CalendarView or the cast throws.
     */
    public void applyMode(CalendarMode mode) {
        if (mode == CalendarMode.WEATHER) {
            calendarAdapter.getPager().setBackgroundColor(Color.WHITE);

        } else if (mode == CalendarMode.NORMAL) {
            calendarAdapter.getPager().setBackgroundColor(Color.WHITE);

            List<View> items = calendarAdapter.getWeatherViews();
            if (items != null)
                for (int i = 0; i < items.size(); i++) {
                    CalendarView calView = (CalendarView) items.get(i);
                    calView.showDefault();
                }
        }
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        Logger.error("IStarCalendarParentView", "touch--->onInterceptHoverEvent");
        return super.onInterceptHoverEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize with 0 takes the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        mMeasuredWidth = getMeasuredWidth();
        // For example, a width of 1080 px with a 32 px cap gives min(108, 32) = 32.
        mEdgeSize = Math.min(mMeasuredWidth / 10, mMaxEdgeWidth);

        Logger.debug("IStarCalendarParentView", "onMeasure mMeasureWidth=" + mMeasuredWidth);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The action is not masked, so pointer-down and pointer-up events carrying an index fall
        // through to the default case.
        final int action = ev.getAction();

        Logger.error("IStarCalendarParentView", "touch--->onInterceptTouchEvent  action=" + action);

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelDrag();
                return false;
        }

        // After a vertical gesture has been detected, later events of that gesture are passed to
        // the children untouched.
        if (action != MotionEvent.ACTION_DOWN && mUnableToDrag) {
            Logger.warning("IStarCalendarParentView", "touch--->Intercept returning false!");
            return false;
        }


        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mCurrentX = (int) ev.getX();
                mCurrentY = (int) ev.getY();
                mDeltaX = mCurrentX - mDownX;
                mDeltaY = mCurrentY - mDownY;
                // xDiff is measured from the integer down point and yDiff from the float initial
                // point.
                final float xDiff = Math.abs(mDeltaX);
                final float yDiff = Math.abs(mCurrentY - mInitialMotionY);
                Logger.error("IStarCalendarParentView", "touch--->onInterceptTouchEvent2222---yDiff=" + yDiff + "  mTouchSlop=" + mTouchSlop);

                // A drag needs horizontal travel above the slop and more than twice the vertical
                // travel. With a slop of 16, dx 30 and dy 10 pass, because 15 > 10.
                if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
                    Logger.warning("IStarCalendarParentView", "touch--->Starting drag!");
                    mIsBeingDragged = true;
                    // Shifting the start by one slop stops the first dragged frame from jumping by
                    // the distance already moved.
                    mLastMotionX = (mDeltaX > 0) ? mInitialMotionX + mTouchSlop
                            : mInitialMotionX - mTouchSlop;
                    mLastMotionY = mCurrentY;
                } else if (yDiff > mTouchSlop) {
                    // The finger has moved enough in the vertical
                    // direction to be counted as a drag...  abort
                    // any attempt to drag horizontally, to work correctly
                    // with children that have scrolling containers.
                    Logger.warning("IStarCalendarParentView", "touch--->Starting unable to drag!");
                    mUnableToDrag = true;
                    mIsBeingDragged = false;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = mInitialMotionY = ev.getY();
                // Each new gesture clears the vertical lock set by an earlier one.
                mUnableToDrag = false;
                break;
            default:

        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        Logger.error("IStarCalendarParentView", "touch--->onInterceptTouchEvent2222  mIsBeingDragged==" + mIsBeingDragged);

        // Returning true redirects the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.error("IStarCalendarParentView", "touch--->onTouchEvent");
        final int action = event.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
        // Unlike interception, this switch masks the action, so multi-pointer codes map to their
        // base action.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: { // 0
                mLastMotionX = mInitialMotionX = event.getX();
                mLastMotionY = mInitialMotionY = event.getY();
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                break;
            }

            case MotionEvent.ACTION_MOVE: {// 2
                final float x = event.getX();
                if (!mIsBeingDragged) {
                    // Before a drag starts, mLastMotionX still holds the down position, so this is
                    // the total horizontal travel.
                    final float xDiff = Math.abs(x - mLastMotionX);
                    final float y = event.getY();
                    final float yDiff = Math.abs(y - mLastMotionY);

                    Logger.warning("IStarCalendarParentView", "Moved x to " + x + "," + y + " diff="
                            + xDiff + "," + yDiff);

                    // This test is looser than in interception: horizontal travel only has to
                    // exceed the vertical, not double it.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        Logger.warning("IStarCalendarParentView", "Starting drag!");
                        mIsBeingDragged = true;
                        mLastMotionX = x - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop
                                : mInitialMotionX - mTouchSlop;
                        mLastMotionY = y;
                    }
                }
                if (mIsBeingDragged) {

                    final float offset = x - mInitialMotionX;
                    Logger.debug("IStarCalendarParentView", "offset--->mLastMotionX=" + mLastMotionX + " mInitialMotionX=" + mInitialMotionX + " destances=" + offset);
                    // Scroll to follow the motion event
                    boolean needsInvalidate = false;

                    needsInvalidate = moveDrag(x);

                }
                break;
            }
            case MotionEvent.ACTION_UP: {// 1
                // These deltas come from interception only and serve just the log below; they are
                // zeroed for the next gesture.
                float dx = Math.abs(mDeltaX);
                float dy = Math.abs(mDeltaY);

                if (dx - dy > 0) {
                    Logger.error("IStarCalendarParentView", "touch--->onTouchEvent Hor");
                } else {
                    Logger.error("IStarCalendarParentView", "touch--->onTouchEvent Ver");
                }
                mDeltaX = mDeltaY = 0;

                Logger.debug("IStarCalendarParentView", "touch--->onTouchEvent:mIsBeingDragged ACTION_UP == " + mIsBeingDragged);

                if (mIsBeingDragged) {
                    // endDrag picks the page from the sign of the travel, then cancelDrag resets
                    // the flags and the tracker.
                    endDrag(event.getX());

                    cancelDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: // 3
                // A cancelled drag changes no page; settlePage snaps the layers back to the state
                // calendarHost reports.
                if (mIsBeingDragged) {
                    isScrolling = false;
                    cancelDrag();
                    settlePage();
                }
                break;

        }
        // Always consumes the event, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /**
     * The fraction is cumulative from the down point. With the down point at x 600 and a width of
     * 1080, x 450 gives deltaX 150 / 600 = 0.25 (Left), and x 840 gives -240 / 480 = -0.5 (Right).
     * The travel is divided by the space left towards the screen edge.
     */
    private boolean moveDrag(float x) {
        boolean needsInvalidate = false;
        final float deltaX = mInitialMotionX - x;

        mLastMotionX = x;
        float availableWidth = mInitialMotionX;
        float offset = 0f;
        if (deltaX < 0) {
            availableWidth = mMeasuredWidth - availableWidth;

        }
        // Guards against division by zero when the drag starts exactly at the edge it moves
        // towards.
        if (availableWidth != 0) {
            isScrolling = true;
            float scrollX = getScrollX() + deltaX;
            final int width = getClientWidth();
            Logger.debug("IStarCalendarParentView", "scroll--->mCurrentPage=" + mCurrentPage + "  scrollX=" + scrollX + "  width=" + width);
            // The observer hears only about movement towards the page that exists: negative scroll
            // on page 2, positive on page 1. setObserver must have been called first, since
            // mObserver is used here without a check.
            if (((2 == mCurrentPage && scrollX < 0f) || (mCurrentPage == 1 && scrollX > 0f))) {
                mObserver.onPageScroll(mCurrentPage, (int) scrollX, width, mTouchSlop);
            }


            // Rounds half up to two decimals, so 0.256 becomes 0.26.
            offset = (float) new BigDecimal(deltaX / availableWidth).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            Logger.debug("IStarCalendarParentView", "offset--->deltaX=" + deltaX + " offset=" + offset);
            mLastOffset = Math.abs(offset);
            handleOffset(offset);
        }
        return needsInvalidate;

    }

    private void endDrag(float x) {

        isScrolling = false;
        mDragStartTime = 0;
        final float deltaX = mInitialMotionX - x;

        mLastMotionX = x;

        float availableWidth = mInitialMotionX;
        if (deltaX < 0) {
            availableWidth = mMeasuredWidth - availableWidth;

        }
        float offset = 0f;

        if (availableWidth != 0) {
            offset = (float) new BigDecimal(deltaX / availableWidth).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            // Only the sign survives. 0.25 becomes 1 (Left), while zero or any negative value
            // becomes -1 (Right).
            offset = offset > 0 ? 1 : -1;
            changePage(offset > 0 ? Direction.Left : Direction.Right, mLastOffset, false);
            mLastOffset = 0f;
        }
    }


    /**
     * Reapplies the fade that matches calendarHost's mode. It reports an offset of 0 for WEATHER,
     * or a fixed offset derived from mTouchSlop for NORMAL.
     */
    private void settlePage() {
        Logger.debug("IStarCalendarParentView", "animation--->current state=" + getCurrentState() + "  page=" + this.mCurrentPage);
        if (getCurrentState() == CalendarMode.WEATHER) {
            startCalendarToWeather();
            mObserver.onPageScroll(mCurrentPage, 0, getClientWidth(), mTouchSlop);
        } else if (getCurrentState() == CalendarMode.NORMAL) {
            startWeatherToCalendar();
            mObserver.onPageScroll(mCurrentPage, mTouchSlop + (80) * 9, getClientWidth(), mTouchSlop);
        }
    }

    /**
     * findViewWithTag also matches the given view itself and returns null if no descendant carries
     * the tag.
     */
    private FadeLayout findCalendarView(View parent) {
        return parent.findViewWithTag("rlcal");
    }

    private FadeLayout findWeatherView(View parent) {
        return parent.findViewWithTag("rlwch");
    }

    /**
     * Left from page 1 moves to page 2, and Right from page 2 moves to page 1. The fade and
     * background animation run only when the host mode is still on the side being left.
     * isQuickMove suppresses the onPageSelected callback.
     */
    public synchronized void changePage(Direction dir, float alpha, boolean isQuickMove) {


        Logger.debug("IStarCalendarParentView", "animation--->dir=" + dir + "  current state=" + getCurrentState() + "  page=" + this.mCurrentPage);
        View view2Animation = calendarAdapter.getPager();
        if (dir == Direction.Left) {

            if (hasNextPage()) {
                if (getCurrentState() == CalendarMode.WEATHER) {
                    startWeatherToCalendar();
                    this.animateBackground(view2Animation, Color.WHITE, Color.WHITE);
                }
                mCurrentPage = mCurrentPage + 1;
                if (!isQuickMove) {
                    notifyPageChanged(mCurrentPage);
                }

            } else {
                // Already on page 2: the page stays, and the fade restores the calendar layer
                // after a partial drag.
                startWeatherToCalendar();
            }
        } else if (dir == Direction.Right) {

            if (hasPreviousPage()) {
                if (getCurrentState() == CalendarMode.NORMAL) {
                    startCalendarToWeather();
                    this.animateBackground(view2Animation, Color.WHITE, Color.WHITE);
                }
                mCurrentPage = mCurrentPage - 1;
                if (!isQuickMove) {
                    notifyPageChanged(mCurrentPage);
                }

            } else {
                startCalendarToWeather();
            }
        }
    }

    /**
     * Acts only for Left while in WEATHER and for Right while in NORMAL, setting the arriving
     * layer to alpha and the leaving layer to 1 - alpha in each item. getWeatherViews must return
     * a list here.
     */
    public void updatePageAlpha(Direction dir, float alpha) {

        if (dir == Direction.Left) {

            if (getCurrentState() == CalendarMode.WEATHER) {
                List<View> items = calendarAdapter.getWeatherViews();
                for (View item : items) {
                    View calendarView = findCalendarView(item);
                    calendarView.setAlpha(alpha);
                    View weatherView = findWeatherView(item);
                    weatherView.setAlpha(1 - alpha);
                }
            } else if (getCurrentState() == CalendarMode.NORMAL) {
            }
        } else {
            if (getCurrentState() == CalendarMode.WEATHER) {
            } else if (getCurrentState() == CalendarMode.NORMAL) {

                List<View> items = calendarAdapter.getWeatherViews();
                for (View item : items) {
                    View calendarView = findCalendarView(item);
                    calendarView.setAlpha(1 - alpha);
                    View weatherView = findWeatherView(item);
                    weatherView.setAlpha(alpha);
                }
            }
        }
    }


    private void handleOffset(float offset) {
        Logger.debug("IStarCalendarParentView", "offset--->alpha=" + offset);
        Direction dir = offset > 0 ? Direction.Left : Direction.Right;
        // Skips directions with no page behind them: Right on page 1 and Left on page 2.
        if (!((mCurrentPage == 1 && dir == Direction.Right) || (mCurrentPage == 2 && dir == Direction.Left))) {
            updatePageAlpha(dir, Math.abs(offset));
        }
    }

    /**
     * Measured width minus horizontal padding, e.g. 1080 - 20 - 20 = 1040.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }


    private void resetDragState() {
        mIsBeingDragged = false;
        mUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void setObserver(PageChangeListener observer) {
        mObserver = observer;
    }

    public void setWeathers(WeatherInfo weather) {
        calendarAdapter.setWeatherInfo(weather);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean hasNextPage() {
        return mCurrentPage < 2;
    }

    public boolean hasPreviousPage() {
        return mCurrentPage > 1;
    }

    public void notifyPageChanged(int pageIndex) {
        if (mObserver != null) {
            mObserver.onPageSelected(pageIndex);
        }
    }

    /**
     * ObjectAnimator sets the backgroundColor property, and ArgbEvaluator interpolates each colour
     * channel rather than the raw int, over 1000 ms once.
     */
    public void animateBackground(View view, int from, int to) {
        ObjectAnimator animation = ObjectAnimator.ofInt(view, "backgroundColor",
                new int[]{from, to});
        animation.setDuration(1000);
        animation.setEvaluator(new ArgbEvaluator());
        animation.setRepeatCount(0);
        animation.start();
    }

    /**
     * onPageScroll receives the page, a scroll offset, the client width and the touch slop.
     * onPageSelected receives the new page after changePage.
     */
    public static interface PageChangeListener {
        public void onPageScroll(int page, int swipOffset, int width, int swipMinDist);

        public void onPageSelected(int pageIndex);
    }

    public void refresh() {
        if (calendarAdapter != null) {
            calendarAdapter.refreshHolidays();

        }
    }

    public void setDate(int y, int m, int d) {
        if (calendarAdapter != null) {
            calendarAdapter.selectDate(y, m, d);
        }
    }

    public void updateWeather(WeatherInfo weather) {
        calendarAdapter.resetUIByPageSelected(weather);
    }

    public void reloadCalendar() {
        calendarAdapter.onDeselect();
    }

    /**
     * Created with the view and bound to the constructing thread's Looper. Message 10 runs one
     * weather-to-calendar fade step, and 11 runs one calendar-to-weather step.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    doWeatherToCalendar();
                    break;
                case 11:
                    doCalendarToWeather();
                    break;
                default:
                    break;
            }
        }
    };

    int weatherAnimCount;
    int calendarAnimCount;

    public void startWeatherToCalendar() {

        // Removing both message kinds cancels any pending step of either run, so a new fade
        // replaces the old one instead of interleaving with it.
        animHandler.removeMessages(10);
        animHandler.removeMessages(11);
        Message msg = animHandler.obtainMessage();
        if(msg==null){
            msg = new Message();
        }

        msg.what = 10;
        // Caps the run at 25 steps, each posted without delay.
        weatherAnimCount = 25;
        animHandler.sendMessage(msg);

    }

    public void startCalendarToWeather() {

        animHandler.removeMessages(11);
        animHandler.removeMessages(10);
        Message msg = animHandler.obtainMessage();
        if(msg==null){
            msg = new Message();
        }
        msg.what = 11;
        calendarAnimCount = 25;
        animHandler.sendMessage(msg);

    }

    public void doWeatherToCalendar() {

        weatherAnimCount--;

        float alpha1 = 0.0f;
        float alpha2 = 1.0f;

        // The alphas checked below come from the last item only. With an empty list they stay 0
        // and 1, so the run repeats until the count reaches 0.
        for (View item : calendarAdapter.getWeatherViews()) {
            FadeLayout calendarView = findCalendarView(item);
            alpha1 = calendarView.fadeIn();
            FadeLayout weatherView = findWeatherView(item);
            alpha2 = weatherView.fadeOut();
        }
        // Reposts while the calendar layer is not fully shown or the weather layer not fully
        // hidden, and steps remain.
        if ((alpha1 != 1.0f || alpha2 != 0.0) && weatherAnimCount > 0) {
            Message msg = animHandler.obtainMessage();
            if(msg==null){
                msg = new Message();
            }
            msg.what = 10;
            animHandler.sendMessage(msg);
        }
    }

    public void doCalendarToWeather() {

        // Mirrors doWeatherToCalendar with the layers swapped, using its own counter and message
        // 11.
        calendarAnimCount--;

        float alpha1 = 0.0f;
        float alpha2 = 1.0f;
        for (View item : calendarAdapter.getWeatherViews()) {
            FadeLayout weatherView = findWeatherView(item);
            alpha1 = weatherView.fadeIn();
            FadeLayout calendarView = findCalendarView(item);
            alpha2 = calendarView.fadeOut();
        }
        Logger.debug("IStarCalendarParentView", "animate: doCalendarToWeather  alpha Show=" + alpha1 + "  alpha Hidden=" + alpha2 + "  mCalToWthCount=" + calendarAnimCount);
        if ((alpha1 != 1.0f || alpha2 != 0.0) && calendarAnimCount > 0) {
            Message msg = animHandler.obtainMessage();
            if(msg==null){
                msg = new Message();
            }
            msg.what = 11;
            animHandler.sendMessage(msg);
        }
    }

}
