/*
 * Checks that the main activity turns a located place into its city. The test sets the place
 * AppHost reports, launches the activity and waits for the weather cache file to be written. It
 * then checks the city shown in the header, the city saved under the city_obj preference and the
 * city held by DataManager. The first test starts with nothing saved. The second starts with a
 * saved city labelled "__", which is replaced by the located one. It then starts with a city saved
 * by saveCity, labelled search, which is kept, and no locating happens.
 */
package com.veltetro.istar.ui;

import android.app.Application;

import com.veltetro.istar.AppHost;
import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.model.IStarLocation;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.veltetro.istar.ui.WeatherStartTest.CACHE;
import static com.veltetro.istar.ui.WeatherStartTest.saveCity;
import static com.veltetro.istar.ui.WeatherStartTest.stopParticles;
import static com.veltetro.istar.ui.WeatherStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Locate me: the service locates the device, the place's weather is asked for and its city saved under the location key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class LocateTest {

    @Test
    public void withNoSavedCityThePlaceIsLocatedAndItsCitySaved() {
        // The fix lies nearer 成都, the address names 绵阳: the stub picks by the address sent.
        AppHost.setLocation(30.9, 104.3, "四川省", "绵阳市", "涪城区");
        IStartActivity activity = AppHost.launch().get();
        // The weather cache file gaining content marks the located city's weather as fetched; up
        // to 20000 ms are allowed.
        assertTrue(AppHost.runUntil(() -> !FileUtils.readFile(CACHE).isEmpty(), 20000));
        assertEquals("绵阳", text(activity, R.id.tv_location));
        IStarCity saved = (IStarCity) PreferenceUtils.getObject(RuntimeEnvironment.getApplication(), "city_obj");
        assertEquals("01012705", saved.getCityID());
        // The label joins the province, city and district given to setLocation with underscores.
        assertEquals("四川省_绵阳市_涪城区", saved.getLabel());
        // DataManager must hold the same city that was saved, not only the preference.
        assertEquals(saved.getCityID(), DataManager.getInstance().getCity().getCityID());
        stopParticles(activity);
    }

    @Test
    public void aSavedCityIsReplacedByThePlaceUnlessPickedBySearch() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.setLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        saveCity("01010101", "北京");
        IStarCity located = (IStarCity) PreferenceUtils.getObject(app, "city_obj");
        // Relabelled "__" and written back to both the preference and DataManager, so the saved
        // city is not taken as a search pick and is expected to be replaced by the place.
        located.setLabel("__");
        PreferenceUtils.saveObject(app, "city_obj", located);
        DataManager.getInstance().setCity(located);
        ActivityController<IStartActivity> first = AppHost.launch();
        IStartActivity activity = first.get();
        assertTrue(AppHost.runUntil(() -> "杭州".equals(text(activity, R.id.tv_location)), 20000));
        assertEquals("浙江省_杭州市_西湖区", ((IStarCity) PreferenceUtils.getObject(app, "city_obj")).getLabel());
        assertEquals("01013401", DataManager.getInstance().getCity().getCityID());

        // Picked by search (its weather not cached): the saved city stays and the device is not located.
        stopParticles(activity);
        // The first activity is torn down and the cache emptied so the next launch has no cached
        // weather and must fetch for the saved city.
        first.pause().stop().destroy();
        FileUtils.writeFile(CACHE, "");
        saveCity("01010101", "北京");
        IStartActivity searched = AppHost.launch().get();
        assertTrue(AppHost.runUntil(() -> "北京".equals(text(searched, R.id.tv_location)), 20000));
        // Extra time after the city shows gives a locate request room to run, so the empty
        // location city below means none was made.
        AppHost.run(1500);
        // location is a private field read by reflection; its city stays the empty string when the
        // device was not located.
        assertEquals("", ((IStarLocation) ReflectionHelpers.getField(searched, "location")).getCity());
        assertEquals("search", ((IStarCity) PreferenceUtils.getObject(app, "city_obj")).getLabel());
        stopParticles(searched);
    }
}
