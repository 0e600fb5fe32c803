/*
 * Exercises the update flow that follows the main activity's start-up check. The check shows a
 * dialog with the update message and a badge on the bottom bar. A yes starts a download in a
 * progress dialog and, once it completes, an install intent for the downloaded apk. setNetwork
 * sets wifi or mobile through the ConnectivityManager shadow, and on mobile a confirm dialog comes
 * first. The tests also cover cancelling mid-download, an update 0 answer clearing the badge, and
 * answers pointing at a missing or empty apk, which must install nothing.
 */
package com.veltetro.istar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The apk the server serves; the downloaded file must match it byte for byte.
     */
    private static final File APK = new File("stubs/server/data/files/istar-update.apk");

    @Test
    public void startUpCheckBadgeDialogWifiDownloadAndInstall() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        IStartActivity activity = AppHost.launch().get();
        Dialog update = startUpDialog(activity);
        // By the time the update dialog shows, the splash is already gone.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.bottomBar.findViewById(R.id.img_notice).getVisibility());
        assertTrue(((TextView) update.findViewById(R.id.tv_update_msg)).getText().toString().contains("天气头部动画更流畅"));

        update.findViewById(R.id.btn_sure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.pb_loading) != null);
        // The install intent appearing marks the end of the download; by then the bar must read
        // 100 and its dialog be closed.
        assertTrue(AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_loading)).getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());
        // Files.mismatch returns -1 only when the two files are identical.
        assertEquals(-1L, Files.mismatch(APK.toPath(), Paths.get(install.getData().getPath())));
    }

    @Test
    public void noWifiAsksFirstCancelStopsAndUpdateZeroClearsBadge() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        IStartActivity activity = AppHost.launch().get();
        // Yes without wifi asks first.
        startUpDialog(activity).findViewById(R.id.btn_sure).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_wifi_update), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Task by task, so the progress dialog is still up when cancel is tapped.
        while (ShadowDialog.getLatestDialog().findViewById(R.id.pb_loading) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // Cancel in the progress dialog: the download ends, nothing is installed.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.btn_cancel).performClick();
        assertFalse(progress.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "istar/update/apk/istar.apk");
        // The file reaching the served size, then 300 ms more, gives any install step time to run,
        // so the null check below is meaningful.
        assertTrue(AppHost.runUntil(() -> apk.length() == APK.length(), 10000));
        AppHost.run(300);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A start-up check answered with update 0 (the stub's answer to its newest version)
        // takes the badge away, and the settings tab shows no update flag.
        View badge = activity.bottomBar.findViewById(R.id.img_notice);
        // The badge from the start-up answer is still up before the second check.
        assertEquals(View.VISIBLE, badge.getVisibility());
        DataManager.getInstance().checkUpdate(activity.service, 4, SettingFragmentTest.newestVersion());
        assertTrue(AppHost.runUntil(() -> badge.getVisibility() == View.GONE, 10000));
        // Child 2 of the bottom bar is the settings tab, whose fragment is mineFragment.
        activity.bottomBar.getChildAt(2).performClick();
        AppHost.run(100);
        assertEquals(View.GONE, activity.mineFragment.getView().findViewById(R.id.tv_update_flag).getVisibility());
    }

    @Test
    public void failedOrEmptyDownloadClosesProgressAndInstallsNothing() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        IStartActivity activity = AppHost.launch().get();
        // The start-up dialog is cancelled so the next latest dialog is the one raised by the
        // injected answers.
        startUpDialog(activity).findViewById(R.id.btn_cancel).performClick();
        File empty = new File(APK.getParentFile(), "empty.apk");
        empty.createNewFile();
        try {
            // The stub's update answer, its apk gone from the server, then one of no bytes.
            for (String apk : new String[] {"gone.apk", "empty.apk"}) {
                // onResult is called directly with state 3, code 200 and type 4, as a real update
                // answer arrives; idling the looper shows its dialog.
                activity.service.onResult(3, 200, 4, "{\"status\":0,\"update\":1,\"update_msg\":[\"x\"],"
                        + "\"update_url\":\"http://service.example/files/" + apk + "\",\"update_size\":88}", null);
                shadowOf(Looper.getMainLooper()).idle();
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                // Both a missing and an empty apk must close the progress dialog within 10000 ms,
                // with no install intent after.
                assertTrue(AppHost.runUntil(() -> !progress.isShowing(), 10000));
                AppHost.run(300);
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            // empty.apk exists only for this test, so it is deleted whatever the outcome.
            empty.delete();
        }
    }

    private static Dialog startUpDialog(IStartActivity activity) {
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.tv_update_msg) != null);
        // At its layout's width, not shrunk to its title.
        assertEquals(280 * activity.getResources().getDisplayMetrics().density,
                dialog.getWindow().getDecorView().getWidth(), 1);
        return dialog;
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, which is what the app reads to choose between
        // downloading at once and asking.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
