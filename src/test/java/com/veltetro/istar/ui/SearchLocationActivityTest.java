/*
 * Drives SearchLocationActivity the way the main screen uses it. The header opens it for result
 * with request code 2. Robolectric then builds it from the captured intent, and its result intent
 * is handed back to the main activity with receiveResult. The tests cover a typed search, locating
 * from the search screen with and without a location, and picks from the history and hot grids.
 * They also cover a search field emptied after a search. AppHost.setLocation decides whether
 * locating succeeds; with no location set every attempt shows the 定位失败 toast.
 */
package com.veltetro.istar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.model.IStarCityLst;
import com.veltetro.istar.model.IStarLocation;
import com.veltetro.istar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class SearchLocationActivityTest {

    /** Opens the search screen from the header's city name, as the user does. */
    private static ShadowActivity.IntentForResult openSearch(IStartActivity main) {
        // Robolectric records the started activity instead of running it, so the next
        // started-for-result entry is the one the click opened.
        main.findViewById(R.id.ly_location_container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchLocationActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(2, opened.requestCode);
        return opened;
    }

    private static void returnResult(IStartActivity main, ShadowActivity.IntentForResult opened, Activity search) {
        // The search screen must already be finishing with its result set; receiveResult then
        // delivers that code and intent to the main activity's onActivityResult.
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchedCityReplacesTheShownWeather() {
        AppHost.setLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        IStartActivity main = AppHost.launch().get();
        TextView city = (TextView) main.findViewById(R.id.tv_location);
        assertTrue(AppHost.runUntil(() -> "杭州".contentEquals(city.getText()), 15000));

        ShadowActivity.IntentForResult opened = openSearch(main);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, opened.intent).setup().get();
        GridView history = (GridView) search.findViewById(R.id.gv_common);
        // The city shown at launch heads the history grid.
        assertEquals("杭州", ((IStarCity) history.getAdapter().getItem(0)).getName());
        // The hot grid holds 8 cities.
        assertEquals(8, ((GridView) search.findViewById(R.id.gv_hot)).getAdapter().getCount());

        // Tapping the search icon brings up the field; results arrive asynchronously, so the list
        // is polled until a row is laid out.
        search.findViewById(R.id.icon_search).performClick();
        ((EditText) search.findViewById(R.id.edit_search)).setText("南京");
        ListView results = (ListView) search.findViewById(R.id.lst_location);
        assertTrue(AppHost.runUntil(() -> results.getChildCount() > 0, 15000));
        assertEquals("南京", ((TextView) results.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Clicking the first row finishes the search screen with that city as its result.
        results.performItemClick(results.getChildAt(0), 0, 0);

        returnResult(main, opened, search);
        assertTrue(AppHost.runUntil(() -> "南京".contentEquals(city.getText()), 15000));
        // The searched city becomes the current city with the label search, the label LocateTest
        // treats as a user pick.
        assertEquals("01011901", main.currentCity.getCityID());
        assertEquals("search", main.currentCity.getLabel());
    }

    @Test
    public void locateReturnsThePlaceOnceThereIsAFix() {
        IStartActivity main = AppHost.launch().get();
        // With no location set, the main activity's own start-up locate fails first; the toast
        // record is reset so later checks count only new toasts.
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("定位失败"), 15000));
        ShadowToast.reset();
        ShadowActivity.IntentForResult opened = openSearch(main);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, opened.intent).setup().get();
        View locate = search.findViewById(R.id.tv_edit);

        locate.performClick();
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("定位失败"), 5000));
        // A failed locate keeps the search screen open and leaves img_location_ref hidden.
        assertFalse(search.isFinishing());
        assertEquals(View.GONE, search.findViewById(R.id.img_location_ref).getVisibility());
        // No location at all from the location service: the same failure, on both screens.
        ShadowToast.reset();
        // A null location passed straight to each screen gives one failure toast each, 2 in all.
        search.onLocationChanged(null);
        main.onLocationChanged(null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

        AppHost.setLocation(31.23, 121.47, "上海市", "上海市", "黄浦区");
        locate.performClick();
        // Once a location exists the screen finishes by itself, returning location true and the
        // place as locationInfo.
        assertTrue(AppHost.runUntil(search::isFinishing, 5000));
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(result.getBooleanExtra("location", false));
        assertEquals("黄浦区", ((IStarLocation) result.getSerializableExtra("locationInfo")).getDistrict());

        returnResult(main, opened, search);
        TextView city = (TextView) main.findViewById(R.id.tv_location);
        assertTrue(AppHost.runUntil(() -> "上海".contentEquals(city.getText()), 15000));

        // Opened and closed again before the service has bound.
        Robolectric.buildActivity(SearchLocationActivity.class, opened.intent).create().destroy();
    }

    @Test
    public void historyAndHotPicksReturnTheirCityAndAnEmptyFieldSendsNothing() {
        IStarCity saved = new IStarCity();
        saved.setCityID("01011501");
        saved.setName("武汉");
        IStarCityLst history = new IStarCityLst();
        history.setCitys(Collections.singletonList(saved));
        // The history grid is filled from the cities preference, so saving one city gives one item
        // at position 0.
        PreferenceUtils.saveObject(RuntimeEnvironment.getApplication(), "cities", history);
        AppHost.bindService();

        // Built without an intent, the screen still returns its pick through setResult, read back
        // from its shadow.
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        GridView common = (GridView) search.findViewById(R.id.gv_common);
        common.performItemClick(common.getChildAt(0), 0, 0);
        assertEquals("01011501", shadowOf(search).getResultIntent().getStringExtra("cityId"));

        // A click finishes the screen, so each pick uses a freshly built activity.
        search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        GridView hot = (GridView) search.findViewById(R.id.gv_hot);
        hot.performItemClick(hot.getChildAt(2), 2, 0);
        assertEquals("深圳", shadowOf(search).getResultIntent().getStringExtra("name"));
        assertEquals("01010715", shadowOf(search).getResultIntent().getStringExtra("cityId"));

        search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edit_search);
        ListView results = (ListView) search.findViewById(R.id.lst_location);
        View spinner = search.findViewById(R.id.pg_search_bar);
        field.setText("州");
        // Both conditions are needed: rows present and the spinner hidden mean the search for 州
        // has finished.
        assertTrue(AppHost.runUntil(() -> results.getCount() > 0 && spinner.getVisibility() == View.GONE, 15000));
        int found = results.getCount();
        // Emptying the field hides the spinner at once and starts no search: 300 ms later the
        // earlier rows are still listed and the no-result text stays hidden.
        field.setText("");
        assertEquals(View.GONE, spinner.getVisibility());
        AppHost.run(300);
        assertEquals(found, results.getCount());
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_rsl).getVisibility());
    }
}
