/*
 * Checks the amusing tab's rows: the built-in rows shown before any config, the rows rebuilt from
 * the config the server returns, and a tap on an entry that opens WebActivity with that entry's
 * title and URL. rows() renders the container as bracketed titles, so each layout is compared as
 * one string.
 */
package com.veltetro.istar.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmusingFragmentTest {

    @Test
    public void defaultRowsThenServerRowsAndTapOpensPage() {
        IStartActivity activity = AppHost.launch().get();
        // DataManager outlives one test's app in the sandbox: start the tab with no config, as a
        // first start does before the server has answered.
        DataManager.getInstance().setViewModel(null);
        // Bottom bar item 1 opens this tab. Running the pending transactions makes the fragment's
        // view exist before it is read.
        activity.bottomBar.getChildAt(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("[新闻速览, 娱乐大厅] [空气质量] [直播] [彩票信息]", rows(activity));

        // The service's config refresh asks with v04=1 and the stub answers its amusing rows.
        assertTrue(AppHost.runUntil(() -> DataManager.getInstance().getViewModel() != null, 10000));
        // Switching to tab 0 and back rebuilds the rows from the config that has now arrived.
        activity.bottomBar.getChildAt(0).performClick();
        activity.bottomBar.getChildAt(1).performClick();
        AppHost.run(100);
        // The server's rows drop the fourth default row and put the 直播 entry, with its title
        // hidden, after 彩票信息.
        assertEquals("[新闻速览, 娱乐大厅] [空气质量] [彩票信息, -直播]", rows(activity));
        LinearLayout last = (LinearLayout) container(activity).getChildAt(2);
        // The entry with the hidden title still counts toward the row's weight sum of 2.
        assertEquals(2f, last.getWeightSum(), 0f);

        // That entry still opens its page when tapped.
        last.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("直播", intent.getStringExtra("title"));
        assertEquals("http://service.example/plugins/video/front", intent.getStringExtra("url"));
    }

    private static ViewGroup container(IStartActivity activity) {
        return (ViewGroup) activity.cardFragment.getView().findViewById(R.id.ly_amusing_container);
    }

    /** Each row's titles in brackets; a hidden title is marked with "-". */
    private static String rows(IStartActivity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = container(activity);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView title = (TextView) row.getChildAt(j).findViewById(R.id.tv_amusing_title);
                titles.add((title.getVisibility() == View.VISIBLE ? "" : "-") + title.getText());
            }
            rows.add(titles.toString());
        }
        return String.join(" ", rows);
    }
}
