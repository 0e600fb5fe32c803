/*
 * A single Robolectric test that works through the settings page behind the third bottom tab: the
 * version label, the cache size and clearing, the privacy and feedback web pages, and the version
 * check against the stub server. It launches the app, closes the start-up update dialog, writes a
 * file into each cache, then clicks through the page and checks the dialogs, the started intents
 * and a toast. The steps depend on one another: the cache files exist before the tab opens, and
 * the later check compares its dialog with the one that is latest before it. newestVersion reads
 * the stub server's newest version from the stub's own data.
 */
package com.veltetro.istar.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void versionCacheClearPagesAndVersionCheck() throws Exception {
        IStartActivity activity = AppHost.launch().get();
        // The start-up check's update dialog, once the splash is gone: closed with cancel.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Two files are written, 1536 and 512 bytes, one under the files folder and one under the
        // cache folder; mkdirs creates the folders they need.
        File istarFile = new File(activity.getFilesDir(), "istar-file/old/a.json");
        File picasso = new File(activity.getCacheDir(), "picasso-cache/b.jpg");
        istarFile.getParentFile().mkdirs();
        picasso.getParentFile().mkdirs();
        Files.write(istarFile.toPath(), new byte[1536]);
        Files.write(picasso.toPath(), new byte[512]);

        // The third child of the bottom bar opens the page held by mineFragment; 100 ms is let
        // pass so its view exists before it is read.
        activity.bottomBar.getChildAt(2).performClick();
        AppHost.run(100);
        View view = activity.mineFragment.getView();
        assertEquals("V1.0.1005", text(view, R.id.tv_version));
        // Only the unit is checked, because the size also counts whatever else sits in those
        // folders.
        assertTrue(text(view, R.id.tv_cache_tips).endsWith("KB"));

        // Clearing asks first; yes empties both caches and shows the size left.
        view.findViewById(R.id.ly_clean_cache).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cache_tips), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so clearing has finished before the folders are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        // This lists istar-file itself, so the old subfolder must be gone too, not just a.json;
        // picasso-cache itself stays but must be empty.
        assertEquals(0, istarFile.getParentFile().getParentFile().list().length);
        assertEquals(0, picasso.getParentFile().list().length);
        assertEquals("0.00B", text(view, R.id.tv_cache_tips));

        view.findViewById(R.id.tv_privacy).performClick();
        assertPage(activity, "隐私政策", "http://app.example/plugins/news/front/privacy");
        view.findViewById(R.id.tv_fade_back).performClick();
        assertPage(activity, "帮助反馈", "http://app.example/plugins/feedback/front");

        // The stub's newest version is above the app's: the check shows the spinner, then the
        // update dialog again.
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.ly_check_version).performClick();
        View spinner = view.findViewById(R.id.pg_check_update);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Waits up to 10 s for the spinner to hide, that is, for the check's answer to arrive.
        assertTrue(AppHost.runUntil(() -> spinner.getVisibility() == View.GONE, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        // Ensures that a new dialog appeared, not the start-up one seen earlier.
        assertNotSame(before, update);
        assertTrue(update.isShowing());
        assertTrue(update.findViewById(R.id.tv_update_msg) != null);

        // The same request from an app at the newest version gets update 0: 'already the latest'.
        DataManager.getInstance().checkUpdate(activity.mineFragment, 5, newestVersion());
        String latest = activity.getString(R.string.new_version);
        // showedToast is true if any toast with this text was shown, so other toasts don't disturb
        // the check.
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast(latest), 10000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertPage(IStartActivity activity, String title, String url) {
        // Each call takes the next started intent in turn, so the privacy page has to be checked
        // before the feedback click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** The stub server's newest app version, from its data. */
    public static String newestVersion() throws Exception {
        // The path is relative to the working directory, so the test has to run from the project
        // root; the first app.version line is used.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/config.txt"))) {
            if (line.startsWith("app.version=")) {
                return line.substring("app.version=".length());
            }
        }
        throw new AssertionError("no app.version in the stub's config.txt");
    }
}
