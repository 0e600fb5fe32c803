/*
 * Launches the main activity and checks the splash image is loading_def until the splash is hidden
 * within 5000 ms. It then taps the bottom tabs in the order 1, 2, 0 and checks which fragment
 * fills fl_container after each tap: AmusingFragment, SettingFragment, then CalendarFragment
 * again. The application object is checked first to be IStarApplication.
 */
package com.veltetro.istar.ui;

import android.view.View;
import android.view.ViewGroup;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.IStarApplication;
import com.veltetro.istar.R;
import com.veltetro.istar.ui.fragment.AmusingFragment;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenMainScreenWithThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IStarApplication);
        IStartActivity activity = AppHost.launch().get();

        View splash = activity.findViewById(R.id.rl_loading);
        assertEquals(R.drawable.loading_def,
                shadowOf(((android.widget.ImageView) splash.findViewById(R.id.img_loading)).getDrawable())
                        .getCreatedFromResId());
        // The splash hides on its own after start-up, so its visibility is polled rather than
        // checked once.
        assertTrue(AppHost.runUntil(() -> splash.getVisibility() == View.GONE, 5000));

        // Before any tap the calendar tab is the one shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof CalendarFragment);
        // Taps reach the tabs through the window, past the splash that slid away.
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.ly_bottom_container);
        // AppHost.tap goes through the window, so a view still covering the tabs would take the
        // tap and the fragment check would fail.
        AppHost.tap(tabs.getChildAt(1));
        // 200 ms lets the fragment transaction commit before the container is checked.
        AppHost.run(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof AmusingFragment);
        AppHost.tap(tabs.getChildAt(2));
        AppHost.run(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof SettingFragment);
        AppHost.tap(tabs.getChildAt(0));
        AppHost.run(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof CalendarFragment);
    }
}
