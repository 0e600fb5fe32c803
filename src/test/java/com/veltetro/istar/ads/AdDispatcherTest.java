/*
 * Checks that ad views appear only when the server's config turns ads on. After a full launch the
 * search screen gets a banner AdView and the last bottom tab gets a NativeExpressAdView. With only
 * the service bound, the search screen's ad container stays empty.
 */
package com.veltetro.istar.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.ui.IStartActivity;
import com.veltetro.istar.ui.SearchLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdDispatcherTest {

    @Test
    public void serverSwitchesOnTheSearchBannerAndTheSettingsVideo() {
        IStartActivity main = AppHost.launch().get();
        // Waits up to 20 seconds for the config from the stub server to set AdManager's show-ad
        // flag.
        assertTrue(AppHost.runUntil(() -> AdManager.getInstance().getShowAd(), 20000));

        main.findViewById(R.id.ly_location_container).performClick();
        // The intent the click started is used to build the search activity, since Robolectric
        // records a started activity without launching it.
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup banner = (ViewGroup) search.findViewById(R.id.ad_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner is attached at setup but may need some looper time before it is shown.
        assertTrue(AppHost.runUntil(() -> banner.getChildAt(0).isShown(), 2000));

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ly_bottom_container);
        // The last child of the bottom bar is the tab whose page holds the video ad.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The page's views, ad container included, exist only once the tab switch has been
        // processed.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.ad_container) != null, 2000));
        ViewGroup video = (ViewGroup) main.findViewById(R.id.ad_container);
        assertTrue(video.getChildAt(0) instanceof NativeExpressAdView);
        assertTrue(video.getChildAt(0).isShown());
    }

    @Test
    public void noAdWhileTheSwitchIsOff() {
        // Only the service is bound; no IStartActivity is launched.
        AppHost.bindService();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // 300 ms lets anything posted at setup run before the container is checked.
        AppHost.run(300);
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.ad_container)).getChildCount());
    }
}
