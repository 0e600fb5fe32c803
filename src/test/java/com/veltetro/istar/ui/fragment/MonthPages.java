/*
 * Static helpers that the fragment tests use to start the app and move the month pager by touch.
 * launchAtHome sets a location, launches the activity and waits until this month's grid is laid
 * out. page picks the child that lines up with the pager's scroll, and cells collects the day
 * cells under it. swipe sends a made-up gesture through the window and then steps both pagers'
 * computeScroll until they stop. Tests call launchAtHome first, because page and cells read the
 * layout.
 */
package com.veltetro.istar.ui.fragment;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.view.CalendarParentView;
import com.veltetro.istar.ui.view.CalendarView;
import com.veltetro.istar.ui.view.VScrollerView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The month pager as a user sees and moves it. */
public final class MonthPages {

    private MonthPages() {
    }

    /** Starts the app in Hangzhou and waits for this month's grid. */
    public static IStartActivity launchAtHome() {
        // The location is set before launch, so it is in place when the activity starts.
        AppHost.setLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        IStartActivity activity = AppHost.launch().get();
        VScrollerView months = (VScrollerView) activity.findViewById(R.id.vs_calendar_month);
        // Waits up to 5000 ms for a laid-out pager whose shown page has 42 cells, six rows of
        // seven; the assertion fails after that.
        assertTrue(AppHost.runUntil(() -> months.getHeight() > 0 && cells(page(months)).size() == 42, 5000));
        return activity;
    }

    /** The month page the pager shows. */
    public static CalendarParentView page(VScrollerView months) {
        for (int i = 0; i < months.getChildCount(); i++) {
            View child = months.getChildAt(i);
            // The shown page is the child whose top equals scrollY; while a scroll is still moving
            // no child lines up and null is returned.
            if (child.getTop() == months.getScrollY()) {
                return (CalendarParentView) child;
            }
        }
        return null;
    }

    /** The day cells under the view, row by row. */
    public static List<CalendarView> cells(View view) {
        // Depth first, in child order; a CalendarView is added whole and its own children are
        // never searched.
        List<CalendarView> cells = new ArrayList<>();
        if (view instanceof CalendarView) {
            cells.add((CalendarView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    /**
     * A finger drawn by dx, dy from the middle of the month pager in 100 ms, through the window;
     * then the pager and the header pager above it settle, computeScroll running as a drawn frame
     * runs it (drawing itself is slow here).
     */
    public static void swipe(VScrollerView view, int dx, int dy) {
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Starts half the distance before the centre so the stroke is centred: with dy -400 on a
        // pager 1000 high whose window top is 0, the finger goes from y 700 to y 300.
        float x = at[0] + view.getWidth() / 2f - dx / 2f;
        float y = at[1] + view.getHeight() / 2f - dy / 2f;
        View decor = view.getRootView();
        // Events go to the root view so the normal dispatch and interception of the views in
        // between decide who handles them.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a further tenth of the way; the UP at 110 ms ends exactly at
        // x + dx, y + dy.
        for (int step = 1; step <= 10; step++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ViewPager header = (ViewPager) decor.findViewById(R.id.vp_calendar_top);
        assertTrue(AppHost.runUntil(() -> {
            view.computeScroll();
            header.computeScroll();
            // Settled when the pager's scrollY is a whole number of pages (say 2000 at a height of
            // 1000) and the header's scrollX is exactly its current item times its width.
            return view.getScrollY() % view.getHeight() == 0
                    && header.getScrollX() == header.getCurrentItem() * header.getWidth();
        }, 2000));
        // The frame after its last step ends the header's scroll; till then it catches a touch.
        header.computeScroll();
        AppHost.run(300);
    }
}
