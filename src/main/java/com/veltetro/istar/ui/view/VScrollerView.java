/*
 * Child pages are laid out at position times height, and the view scrolls its own content, so
 * scrollY divided by height gives the page at the top. onInterceptTouchEvent and checkStartDrag
 * decide whether a gesture is a vertical drag. onTouchEvent then moves the pages with performDrag
 * and, on release, picks a page with determineTargetPage. settleTo selects that page, repopulates
 * and starts the Scroller, and computeScroll steps the scroll on each frame. The listener hears
 * selections, scroll state changes and offsets. setAdapter must come before setCurrentItem,
 * because populate uses the adapter without a null check.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.veltetro.istar.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical pager: one full-size page per adapter position, laid out one below the other. A
 * vertical drag or fling moves one page. Only the current page and its two neighbours are
 * attached, so an adapter that reuses four views by position mod 4 always finds its view free.
 */
public class VScrollerView extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Upper bound in milliseconds for a settle animation.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    private ViewPagerAdapter adapter;
    private OnPageChangeListener listener;
    /**
     * Attached pages and their adapter positions; populate keeps at most three.
     */
    private final List<ItemInfo> items = new ArrayList<>();
    /**
     * The selected position; it changes only in setCurrentItem, settleTo and reset.
     */
    private int currentItem;
    private int scrollState = SCROLL_STATE_IDLE;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;
    /**
     * In pixels, for example 75 at density 3.
     */
    private int flingDistance;

    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionY;
    private boolean isBeingDragged;
    /**
     * Set when a horizontal move wins; it holds until the gesture ends or a new touch starts.
     */
    private boolean unableToDrag;

    /**
     * object is what instantiateItem returned; it is matched to child views through
     * isViewFromObject.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    public VScrollerView(Context context) {
        super(context);
        init(context);
    }

    public VScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // A fling counts only after the finger travelled 25 dp.
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Hands every attached page back to the adapter and returns to the first position. Pages the
     * adapter already detached itself are only forgotten. The next setCurrentItem selects and
     * builds its pages anew.
     */
    public void reset() {
        // Aborting stops computeScroll from moving the content again after the reset.
        scroller.abortAnimation();
        if (adapter != null && !items.isEmpty()) {
            // startUpdate and finishUpdate bracket the destroy calls in the same way populate
            // brackets its own changes.
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
        }
        items.clear();
        currentItem = 0;
        isBeingDragged = false;
        unableToDrag = false;
        scrollTo(0, 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Jumps to the page without animation. The listener hears onPageSelected when the page
     * changes.
     */
    public void setCurrentItem(int item) {
        scroller.abortAnimation();
        // The change is measured before currentItem is overwritten, so setting the same page does
        // not notify the listener.
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        // Example: item 5 at height 800 scrolls to 4000. A height of 0 before layout scrolls to 0
        // until onSizeChanged corrects it.
        scrollTo(0, item * getHeight());
        setScrollState(SCROLL_STATE_IDLE);
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /**
     * Keeps current - 1 to current + 1 attached. Pages outside that window are destroyed before
     * new ones are instantiated, so a view the adapter reuses is free when it is asked for again.
     */
    private void populate() {
        int count = adapter.getCount();
        // Example with 10 pages: current 0 keeps pages 0 to 1, current 5 keeps 4 to 6, and current
        // 9 keeps 8 to 9. With no pages, last is -1, so everything is destroyed and nothing is
        // added.
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(count - 1, currentItem + 1);
        adapter.startUpdate(this);
        Iterator<ItemInfo> it = items.iterator();
        while (it.hasNext()) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        // Only missing positions are instantiated, so pages that are already attached stay as they
        // are.
        for (int pos = first; pos <= last; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
        ItemInfo current = infoForPosition(currentItem);
        if (current != null) {
            // The adapter learns which page is in front on every populate, not only when the page
            // changes.
            adapter.setPrimaryItem(this, currentItem, current.object);
        }
        adapter.finishUpdate(this);
        Logger.debug("VScrollerView", "populate current=" + currentItem + " attached=" + items.size());
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; no content size is measured.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Every page is measured to exactly the view's own size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children with no matching ItemInfo are not laid out.
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                // Example: position 3 at height 800 is placed from 2400 to 3200.
                int top = ii.position * height;
                child.layout(0, top, width, top + height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the current page in view when the height changes; the first layout, from 0 to 800
        // px, moves the scroll to currentItem * 800.
        if (h != oldh) {
            scroller.abortAnimation();
            scrollTo(0, currentItem * h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            unableToDrag = false;
            recycleVelocityTracker();
            return false;
        }
        // Once the gesture has been decided, later moves skip the checks and keep that decision.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (unableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                unableToDrag = false;
                isBeingDragged = false;
                // A touch during a settle turns into a drag at once, so this method may already
                // steal the gesture here.
                catchSettle();
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getX(), ev.getY());
                break;
            default:
                break;
        }
        // Events are tracked during interception as well, so the fling velocity covers the start
        // of the gesture.
        addMovement(ev);
        // Returning true takes the rest of the gesture away from the child page and sends it to
        // onTouchEvent.
        return isBeingDragged;
    }

    /**
     * A touch during the settle stops the page where it is and drags it from there.
     */
    private void catchSettle() {
        if (scrollState == SCROLL_STATE_SETTLING) {
            scroller.abortAnimation();
            isBeingDragged = true;
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    /**
     * A drag starts when the vertical travel passes the slop and beats the horizontal one. A
     * horizontal move past the slop leaves the rest of the gesture to the page.
     */
    private void checkStartDrag(float x, float y) {
        float xDiff = Math.abs(x - initialMotionX);
        float yDiff = Math.abs(y - initialMotionY);
        // Example with touchSlop 16: a move of x 10 and y 30 starts a drag, while x 20 and y 10
        // gives up dragging.
        if (yDiff > touchSlop && yDiff > xDiff) {
            isBeingDragged = true;
            // Start one slop from the first touch, so the page does not jump by the slop.
            lastMotionY = y > initialMotionY ? initialMotionY + touchSlop : initialMotionY - touchSlop;
            setScrollState(SCROLL_STATE_DRAGGING);
        } else if (xDiff > touchSlop) {
            unableToDrag = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is not consumed.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                catchSettle();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(ev.getX(), ev.getY());
                }
                if (isBeingDragged) {
                    float y = ev.getY();
                    // A finger moving up gives a positive delta, which scrolls toward the next
                    // page.
                    performDrag(lastMotionY - y);
                    lastMotionY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // Velocity is in pixels per second, capped at maximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    // The delta is positive when the finger moved down overall.
                    int totalDelta = (int) (ev.getY() - initialMotionY);
                    settleTo(determineTargetPage(velocity, totalDelta));
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancelled drag returns to the page it started from.
                    settleTo(currentItem);
                }
                endDrag();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Moves by deltaY, kept within one page of the current one and within the adapter's range.
     */
    private void performDrag(float deltaY) {
        int height = getHeight();
        int count = adapter.getCount();
        // Example: current 5, height 800 and 10 pages allow scrollY only from 3200 to 4800.
        float top = Math.max(0, currentItem - 1) * height;
        float bottom = Math.min(count - 1, currentItem + 1) * height;
        float scrollY = getScrollY() + deltaY;
        scrollY = Math.max(top, Math.min(bottom, scrollY));
        scrollTo(0, (int) scrollY);
        pageScrolled((int) scrollY);
    }

    /**
     * A fling past the fling distance moves toward the fling; otherwise the page more than half
     * shown wins. A finger moving down gives a positive velocity and the previous page.
     */
    private int determineTargetPage(int velocity, int totalDelta) {
        int height = getHeight();
        int scrollY = getScrollY();
        // Example at height 800: scrollY 4400 gives firstVisible 5 and offset 0.5, so a slow
        // release picks page 6. A downward fling picks 5 and an upward fling picks 6.
        int firstVisible = scrollY / height;
        float offset = (float) (scrollY - firstVisible * height) / height;
        int target;
        if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            target = velocity > 0 ? firstVisible : firstVisible + 1;
        } else {
            target = offset >= 0.5f ? firstVisible + 1 : firstVisible;
        }
        // The target is kept to a neighbour of the current page and then to the adapter's range.
        target = Math.max(currentItem - 1, Math.min(currentItem + 1, target));
        return Math.max(0, Math.min(adapter.getCount() - 1, target));
    }

    /**
     * Selects the page at once and scrolls to it with the Scroller; computeScroll runs the steps.
     */
    private void settleTo(int item) {
        boolean changed = item != currentItem;
        currentItem = item;
        // Populating first attaches the target page before the scroll reaches it.
        if (changed) {
            populate();
        }
        int height = getHeight();
        int startY = getScrollY();
        int dy = item * height - startY;
        if (dy == 0) {
            setScrollState(SCROLL_STATE_IDLE);
        } else {
            // Example at height 800: dy 400 takes 200 + 200 = 400 ms, and dy 800 takes 600 ms,
            // which is the cap.
            int duration = Math.min(MAX_SETTLE_DURATION, 200 + 400 * Math.abs(dy) / height);
            scroller.startScroll(0, startY, 0, dy, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        }
        // The listener hears the selection when the settle starts, not when it ends.
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the Scroller has finished or been aborted, so
        // nothing moves after that.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollTo(0, y);
            pageScrolled(y);
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void pageScrolled(int scrollY) {
        int height = getHeight();
        if (listener != null && height > 0) {
            // Example: scrollY 4400 at height 800 reports position 5, offset 0.5 and 400 px.
            int position = scrollY / height;
            int offsetPixels = scrollY - position * height;
            listener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        // Only a real change of state reaches the listener.
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(state);
            }
        }
    }

    private void addMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endDrag() {
        isBeingDragged = false;
        unableToDrag = false;
        recycleVelocityTracker();
    }

    /**
     * The tracker goes back to its pool, and the null lets the next addMovement obtain a fresh
     * one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
