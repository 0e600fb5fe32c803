/*
 * Hosts the app's main screen: a startup image slides away after a delay, and the calendar, card
 * and settings fragments swap in one container under a bottom button bar. Once the bound service
 * is ready, it asks for weather for the saved city, starts a location lookup and checks for an
 * update. Weather answers come back through onResult, which saves the city and its history and
 * writes a file cache. Handler messages 4, 5 and 6 equal the weather request codes, so a retry
 * reposts the same request. Update broadcasts lead to a dialog, then an APK download with a
 * progress dialog, then an install intent.
 */
package com.veltetro.istar.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.model.IStarCityLst;
import com.veltetro.istar.model.IStarLocation;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.service.ApkDownloader;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.service.IStartService;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.support.ImageLoader;
import com.veltetro.istar.support.NavigationBarHelper;
import com.veltetro.istar.ui.base.BaseActivity;
import com.veltetro.istar.ui.fragment.AmusingFragment;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.ui.fragment.SettingFragment;
import com.veltetro.istar.ui.view.BtnGroupLayoutView;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.NetworkUtils;
import com.veltetro.istar.util.PreferenceUtils;
import com.veltetro.istar.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IStartActivity extends BaseActivity implements IStartService.LocationCallback, ApkDownloader.DownloadListener, ResultCallback, CalendarFragment.CalendarListener, BtnGroupLayoutView.OnBtnGroupListener {

    private RelativeLayout contentLayout, loadingLayout;

    public BtnGroupLayoutView bottomBar;
    public CalendarFragment calendarFragment;
    public AmusingFragment cardFragment;
    public SettingFragment mineFragment;
    DataManager dataManager;

    /**
     * The city whose ID drives by-city requests. Its label records where it came from: a location
     * key, "search", or "__".
     */
    IStarCity currentCity;
    WeatherInfo weather;

    /**
     * Set to 3 when the service connects and lowered by one on each location callback.
     */
    public int pendingRequests;
    /**
     * Retries left when the server answers with city code "1". It is reset to 3 before each
     * user-started refresh, so one refresh can repost at most three times.
     */
    private int remainingRetries = 3;
    IStarLocation location = new IStarLocation();
    private String searchCityId;
    private boolean downloadCanceled = false;
    private Dialog downloadDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Becomes true when handler message 16 hides the loading screen. An update dialog that arrives
     * earlier is held through pendingUpdateDialog until then.
     */
    private boolean loadingFinished = false;
    private boolean pendingUpdateDialog = false;
    /**
     * Bundle from the update check; the dialog and the download read its message list, apk_url and
     * apk_size.
     */
    private Bundle updateData;

    private ImageView loadingImage;
    /**
     * Starts true so the first onResume after onCreate skips the expiry refresh. onResume then
     * sets it false, so later resumes refresh stale weather.
     */
    boolean initialized = true;
    /**
     * True from sendWeatherRequest until the state 3 callback. The by-city and by-location
     * requests do not send while it is set.
     */
    boolean requesting = false;
    /**
     * Set in onDestroy and cleared in onResume; showUpdateDialog returns early while it is true.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached weather is read from file before showWeather, so the calendar opens with the last
        // saved data before any network answer arrives.
        super.onCreate(savedInstanceState);
        Logger.info("act-init", "onCreate isInit=" + initialized);
        checkAndroidVersion();

        setContentView(R.layout.activity_istart);

        contentLayout = findViewById(R.id.rl_parent_content);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingImage = findViewById(R.id.img_loading);

        dataManager = DataManager.getInstance();
        currentCity = dataManager.getCity();
        weather = loadCachedWeather();
        registerReceivers();
        bindAppService();
        showWeather(weather);
        loadStartImage();
        initialized = true;
        afterInit();
    }

    private void afterInit() {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

    }

    /**
     * Shows the cached startup image for 3000 ms. When the cache has no bitmap for the saved URL,
     * it shows the built-in default for 1000 ms instead. Handler message 16 then removes the
     * loading layer.
     */
    private void loadStartImage() {
        Logger.info("act-init", "loading image");
        String first_url = PreferenceUtils.getLoadingFirst(this);
        Logger.debug("IStartActivity", "first--->url=" + first_url);
        ImageLoader loader = new ImageLoader();
        Bitmap image = loader.getCachedBitmap(first_url);
        if (image != null) {
            loadingImage.setImageBitmap(image);
            handler.sendEmptyMessageDelayed(16, 3000);
        } else {
            Logger.debug("IStartActivity", "first--->loadingImage url is null");
            loadingImage.setImageResource(R.drawable.loading_def);
            handler.sendEmptyMessageDelayed(16, 1000);
        }
    }

    /**
     * initBottomBar must run first, because applyNavBarMargin reads the bottomBar field that
     * initBottomBar assigns.
     */
    public void showWeather(WeatherInfo info) {
        initBottomBar();
        applyNavBarMargin();
        showCalendarWithWeather(info);
    }

    /**
     * On API 21 and above, adds a bottom margin equal to the navigation bar height so the bar sits
     * above it. The cast assumes the bar's parent uses LinearLayout params.
     */
    public void applyNavBarMargin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NavigationBarHelper helper = new NavigationBarHelper(this);
            int height = helper.getNavigationBarHeight(this);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.setMargins(0, 0, 0, height);
            bottomBar.setLayoutParams(lp);
        }
    }

    /**
     * The holiday broadcast is registered with the context and the update broadcast only locally.
     * releaseResources unregisters each from the same place it was registered.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broad_cast_holiday");
        registerReceiver(holidayReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("check_update");
        // Only the app's own service sends this, so other apps cannot offer a download.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        destroyed = false;
        Logger.info("act-init", "onResume isInit=" + initialized);
        // Reattaches this activity as the service listener on every resume, because onServiceLost
        // clears it.
        if (service != null) {
            service.setListener(this);
        }
        // Skipped on the resume right after onCreate, because onCreate leaves initialized true.
        if (!initialized) {
            refreshWeatherIfExpired();
        }
        initialized = false;
    }

    /**
     * Refreshes only when the calendar exists and WeatherInfo.isExpired reports the weather past
     * the 3600 limit. It then reuses the pull-down path in onCollapse.
     */
    private void refreshWeatherIfExpired() {
        if (calendarFragment != null && WeatherInfo.isExpired(weather, 3600)) {
            Logger.debug("IStartActivity", "onResume weather is expired, grab time is over 1 hour");
            onCollapse();
        }
    }

    /**
     * Reads the same path that onResult writes after a successful answer. Empty content returns
     * null without parsing.
     */
    public WeatherInfo loadCachedWeather() {
        Logger.info("act-init", "get weather form file.");
        String filePath = "/istar-file/weather_cache_abcd";
        String content = FileUtils.readFile(filePath);
        WeatherInfo info = null;
        if (!"".equals(content)) {
            info = WeatherInfo.parse(content);
        }
        Logger.trace("load.....file....content==" + content);
        return info;
    }

    /**
     * Inflates the main layout into contentLayout and registers this activity for bottom button
     * selection, which onPositionSelected handles.
     */
    public void initBottomBar() {
        LayoutInflater.from(this).inflate(R.layout.activity_main, contentLayout);
        bottomBar = findViewById(R.id.ly_bottom_container);
        bottomBar.setIBtnGroupChecked(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // fragment transactions
    ///////////////////////////////////////////////////////////////////////////
    public void showCardFragment() {
        createCardFragment();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fl_container, cardFragment, "card");
        fr.commit();
    }

    public void showCalendarFragment() {
        createCalendarFragment();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fl_container, calendarFragment, "calendar");
        fr.commit();
    }

    /**
     * Same as showCalendarFragment, but first hands the fragment the weather when there is any.
     * Replace swaps out whichever fragment held fl_container.
     */
    public void showCalendarWithWeather(WeatherInfo info) {
        createCalendarFragment();
        if (info != null) {
            calendarFragment.setWeatherInfo(info);
        }
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fl_container, calendarFragment, "calendar");
        fr.commit();
    }

    public void showMineFragment() {
        createMineFragment();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fl_container, mineFragment, "mine");
        fr.commit();
    }

    /**
     * Each fragment is created once and kept in its field, so switching tabs reuses it. The
     * calendar gets this activity as listener only at creation, while createMineFragment sets it
     * on every call.
     */
    private void createCalendarFragment() {
        Logger.debug("IStartActivity", "cycle--->createCalendarFtg");
        if (calendarFragment == null) {
            calendarFragment = CalendarFragment.newInstance();
            calendarFragment.setListener(this);
        }
    }

    private void createCardFragment() {
        Logger.debug("IStartActivity", "cycle--->createCardFtg");
        if (cardFragment == null) {
            cardFragment = AmusingFragment.newInstance();
        }
    }

    private void createMineFragment() {
        Logger.debug("IStartActivity", "cycle--->createMineFtg");
        if (mineFragment == null) {
            mineFragment = SettingFragment.newInstance();
        }
        mineFragment.setListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnBtnGroupListener overrides
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPositionSelected(int pos) {
        Logger.debug("IStartActivity", "selected position:  " + pos);
        // Positions 0, 1 and 2 map to the calendar, card and settings fragments; any other value
        // does nothing.
        switch (pos) {
            case 0:
                showCalendarFragment();
                break;
            case 1:
                showCardFragment();
                break;
            case 2:
                showMineFragment();
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CalendarListener overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDoubleTapped() {
        Logger.debug("IStartActivity", "cycle--->onCalendarDouble: position=" + bottomBar.getCurrentPos());
        if (calendarFragment != null) {
            calendarFragment.jumpToToday();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // activity events overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Marks the activity destroyed so showUpdateDialog returns early from now on. It then
        // clears the data manager cache and releases the service and receivers.
        Logger.debug("IStartActivity", "cycle--->onDestroy");
        super.onDestroy();
        destroyed = true;
        if (dataManager != null) {
            dataManager.clearCache();
        }
        releaseResources();
    }

    /**
     * Stops location through the service before unbinding it, then unregisters each receiver from
     * the manager it was registered with.
     */
    public void releaseResources() {
        if (service != null) {
            service.stopLocation();
        }
        unregisterReceiver(holidayReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unbindAppService();
        stopAppService();
    }

    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onServiceReady() {
        // Asks for weather for the saved city and starts location lookup unless that city came
        // from a search (label "search"), so a searched city is not replaced by the device's
        // location. onDataRefresh then starts the update check.
        super.onServiceReady();
        service.setListener(this);
        pendingRequests = 3;
        Logger.info("act-init", "service connected.");
        requestWeatherInfo();

        Logger.debug("IStartActivity", "onServiceConnected city==" + this.currentCity);

        if (currentCity == null || !"search".equals(currentCity.getLabel())) {
            this.service.startLocation();
        }
        onDataRefresh();
    }

    @Override
    public void onServiceLost() {
        super.onServiceLost();
        service.clearListener();
    }


    ///////////////////////////////////////////////////////////////////////////
    // request weather info
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onLocationChanged(BDLocation location) {
        // Copies the reported address and coordinates into location. It shows the location error
        // instead when there is no location or j() returns 167. In both cases location updates
        // stop and the spinner is cleared.
        this.pendingRequests--;
        Logger.debug("IStartActivity", "location--->onReceiveLocation。." + (location != null ? location.j() : null));
        if (location != null && location.j() != 167) {

            String city = location.o();
            String district = location.q();

            this.location.setProvince(location.n());
            this.location.setCity(city);
            this.location.setDistrict(district);
            this.location.setBcLocation(location.p());
            this.location.setLatitude(String.valueOf(location.d()));
            this.location.setLongitude(String.valueOf(location.e()));

            Logger.trace("mLocation ====== > " + this.location);
        } else {
            showLocationError(40007);
        }
        this.service.stopLocation();

        if (calendarFragment != null) {
            calendarFragment.setRefreshing(false);
        }

        Logger.debug("IStartActivity", "location--->" + this.location.toString() + "  city=" + currentCity);
        // With no saved city, location is the only source, so it asks by location and shows the
        // spinner again. Otherwise it asks only when the location is complete and its key differs
        // from the saved label. onResult stores that key as the label, so the same place does not
        // trigger a second request.
        if (currentCity == null || TextUtils.isEmpty(currentCity.getCityID())) {
            requestLocationWeather();
            if (calendarFragment != null) {
                calendarFragment.setRefreshing(true);
            }
        } else if (this.location.isComplete()) {
            if (currentCity == null || !this.location.getLocationKey().equals(currentCity.getLabel())) {
                requestLocationWeather();
            }
        }

    }

    /**
     * 从服务器请求气象和天气等数据
     *
     */

    public boolean requestWeatherInfo() {
        // Returns false without sending when no city is saved or the last weather was generated
        // less than 300 from now; generatedTime 1000 and a current 1200 give 200. It returns true
        // with the spinner on even when requesting blocks the send. onCollapse uses the result to
        // decide whether to show refreshing.
        if (currentCity == null || TextUtils.isEmpty(currentCity.getCityID()))
            return false;
        Logger.debug("IStartActivity", "get weather info");
        if (weather != null) {
            int interval = Math.abs(DateUtils.getCurrentTimestamp() - weather.generatedTime);
            Logger.debug("IStartActivity", "get weather info interval=" + interval);
            if (interval < 300) {
                return false;
            }
        }

        Map<String, String> parameter = new HashMap<>();
        parameter.put("c", currentCity.getCityID());
        Logger.trace("getWeatherInfoByCode --> " + parameter);
        if (calendarFragment != null) {
            calendarFragment.setRefreshing(true);
        }

        if (!requesting) {
            sendWeatherRequest(this, 4, parameter);
        }
        return true;
    }

    /**
     * Asks for weather for the city picked in the search screen, under request code 6. Unlike the
     * other two requests, it does not check requesting before sending.
     */
    public void requestSearchWeather() {
        if (TextUtils.isEmpty(searchCityId))
            return;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("c", searchCityId);
        Logger.trace("refreshWeatherInfoSearch --> " + parameter);
        if (calendarFragment != null) {
            calendarFragment.setRefreshing(true);
        }

        sendWeatherRequest(this, 6, parameter);
    }

    /**
     * Every weather request passes through here, so requesting is set before the data manager
     * call. onResult clears it when state 3 arrives.
     */
    private void sendWeatherRequest(ResultCallback callback, int requestCode, Map<String, String> parameters) {
        this.requesting = true;
        dataManager.getWeatherInfo(callback, requestCode, parameters);
    }

    /**
     * Builds the query only from non-empty location fields, so a partial location still sends what
     * it has. Request code 5 makes onResult label a new city with the location key.
     */
    public void requestLocationWeather() {
        Map<String, String> parameter = new HashMap<>();
        if (!TextUtils.isEmpty(this.location.getLatitude())) {
            parameter.put("la", this.location.getLatitude());
        }
        if (!TextUtils.isEmpty(this.location.getLongitude())) {
            parameter.put("lo", this.location.getLongitude());
        }
        if (!TextUtils.isEmpty(this.location.getBcLocation())) {
            parameter.put("bc", this.location.getBcLocation());
        }
        if (!TextUtils.isEmpty(this.location.getProvince())) {
            parameter.put("p", this.location.getProvince());
        }
        if (!TextUtils.isEmpty(this.location.getCity())) {
            parameter.put("city", this.location.getCity());
        }
        if (!TextUtils.isEmpty(this.location.getDistrict())) {
            parameter.put("d", this.location.getDistrict());
        }
        Logger.trace("getWeatherInfoBySDK --> " + parameter);
        if (!requesting) {
            sendWeatherRequest(this, 5, parameter);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // handle weather data
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onResult(int state, int stateCode, int requestCode, Object result, String tag) {
        // Called for states 1, 2 and 3 of a request, and only state 3 ends it. showRequestError
        // toasts failures before any other handling.
        Logger.debug("IStartActivity", "cycle--->state=" + state + ", stateCode=" + stateCode + ", requestCode=" + requestCode + " tag=" + tag);

        showRequestError(state, stateCode);

        boolean isCompleted = 3 == state;
        if (isCompleted) {
            this.requesting = false;
        }

        if (isCompleted && 200 == stateCode) {
            // Codes 4, 5 and 6 are the by-city, by-location and search requests. They parse the
            // same way and differ only in the label saved with a new city.
            switch (requestCode) {
                case 4:
                case 5:
                case 6:
                    Logger.debug("IStartActivity", "weather--->obj " + result.toString());
                    WeatherInfo info = WeatherInfo.parse(result);

                    if (info != null) {
                        this.weather = info;
                        // On city code "0", the city is saved if its ID changed, moved to the
                        // front of the history, shown in the calendar and written to the file
                        // cache.
                        if ("0".equals(info.getCityCode())) {
                            if (calendarFragment != null) {
                                calendarFragment.setRefreshing(false);
                            }
                            if (currentCity == null || !currentCity.getCityID().equals(info.getCityId())) {
                                // The label for a by-city answer is the old label, or "__" when no
                                // city is saved. Code 5 uses the location key, and code 6 uses
                                // "search", which later stops onServiceReady from starting
                                // location.
                                String label = currentCity == null ? "__" : currentCity.getLabel();
                                if (5 == requestCode) {
                                    label = location.getLocationKey();
                                }
                                if (6 == requestCode) {
                                    label = "search";
                                }

                                saveCity(info.getCityId(), info.getCity(), label);
                            }
                            saveCityToHistory(info.getCityId(), info.getCity(), "__");

                            if (calendarFragment != null) {
                                calendarFragment.setWeatherData(info);
                            }

                            FileUtils.saveInBackground("/istar-file/weather_cache_abcd", String.valueOf(result));
                        } else if ("1".equals(info.getCityCode())) {
                            Logger.debug("IStartActivity", "weather---> maxGetWeather=" + remainingRetries);
                            if (remainingRetries-- > 0) {
                                handler.sendEmptyMessageDelayed(requestCode, 2000);
                            } else if (calendarFragment != null) {
                                calendarFragment.setRefreshing(false);
                            }
                        }
                    }

            }
        } else if (isCompleted && 200 != stateCode) {
            // A failed completion stops the spinner and shows the fragment's top area again, which
            // onCollapse had hidden.
            if (calendarFragment != null) {
                calendarFragment.setRefreshing(false);
                calendarFragment.setTopVisible(true);
            }
        }
    }


    /**
     * Replaces currentCity with a new object and stores it in both the data manager and
     * preferences under city_obj, so later requests use the same city.
     */
    public void saveCity(String cityCode, String cityName, String label) {
        this.currentCity = new IStarCity();
        this.currentCity.setCityID(cityCode);
        this.currentCity.setName(cityName);
        this.currentCity.setLabel(label);

        // update data manager
        dataManager.setCity(currentCity);

        // save to preference
        PreferenceUtils.saveObject(this, "city_obj", this.currentCity);
    }

    /**
     * Keeps a most-recent-first list of at most 12 cities in preferences under cities. An entry
     * with the same ID is removed first, which keeps IDs unique. Then index 11 is dropped if 12
     * remain, and the new city goes to the front. For example, 12 entries with no match lose the
     * last one and end at 12 again.
     */
    public void saveCityToHistory(String cityCode, String cityName, String label) {
        IStarCityLst citys = (IStarCityLst) PreferenceUtils.getObject(this, "cities");
        Logger.debug("IStartActivity", "city is: " + citys);
        if (citys == null) {
            citys = new IStarCityLst();
        }
        if (citys.getCitys() == null) {
            citys.setCitys(new ArrayList<IStarCity>());

        }
        List<IStarCity> list = citys.getCitys();
        for (int i = 0; i < list.size(); i++) {
            if (cityCode.equals(list.get(i).getCityID())) {
                list.remove(i);
                break;
            }
        }
        IStarCity city = new IStarCity();
        city.setCityID(cityCode);
        city.setName(cityName);
        city.setLabel(label);
        if (citys.getCitys().size() >= 12) {
            citys.getCitys().remove(11);
        }
        citys.getCitys().add(0, city);
        citys.setStatus(0);
        PreferenceUtils.saveObject(this, "cities", citys);
    }

    @Override
    public void showRequestError(int state, int stateCode) {
        // Toasts only on completion with a non-200 code while the activity is not finishing. A
        // missing network takes priority over the code. After that, 4006 and 405 pick specific
        // messages, and any other code gets the generic failure text.
        if (3 == state && !isFinishing() && 200 != stateCode) {
            String message = getString(R.string.failed_bad);
            if (!NetworkUtils.isNetworkAvailable(this)) {
                message = getString(R.string.connect_error_1);
            } else {
                switch (stateCode) {
                    case 4006:
                        message = getString(R.string.connect_timeout);
                        break;
                    case 405:
                        message = getString(R.string.connect_failed);
                        break;
                    default:
                        break;
                }
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only 40007 has its own message; every other code falls back to the connection-failed text.
     */
    public void showLocationError(int stateCode) {
        String message = getString(R.string.connect_failed);
        switch (stateCode) {
            case 40007:
                message = getString(R.string.location_failed);
                break;
            default:
                break;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("IStartActivity", "onActivityResult  requestCode=" + requestCode + " resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // Request 2 returns either a chosen location or a city ID. A location replaces the
            // location field and asks by location; a city ID resets retries and asks by search.
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        boolean isLocation = data.getBooleanExtra("location", false);
                        if (isLocation) {
                            location = (IStarLocation) data.getSerializableExtra("locationInfo");
                            Logger.debug("IStartActivity", "location--->" + location.toString());
                            requestLocationWeather();
                        } else {
                            searchCityId = data.getStringExtra("cityId");
                            this.remainingRetries = 3;
                            requestSearchWeather();
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onExpand() {
        // Resets the retry budget before requesting, so a manual refresh gets three fresh retries.
        remainingRetries = 3;
        requestWeatherInfo();
    }

    @Override
    public void onCollapse() {
        // Picks the request by what is known. With no saved city, it asks by location if the
        // location has a city, or else starts a location lookup. With a saved city, it asks by
        // city. The top area is hidden and the spinner shown unless requestWeatherInfo declined.
        boolean active = true;
        if (currentCity == null || TextUtils.isEmpty(currentCity.getCityID())) {
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                remainingRetries = 3;
                requestLocationWeather();
            } else {
                if (service != null) {
                    this.service.startLocation();
                }
            }
        } else {
            remainingRetries = 3;
            active = requestWeatherInfo();
        }

        if (active) {
            calendarFragment.setTopVisible(false);
            calendarFragment.setRefreshing(true);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages 4, 5 and 6 equal the weather request codes, so onResult can repost a retry
            // by its request code. Message 16 ends the startup screen and 15 redraws the weather.
            switch (msg.what) {
                case 5:
                    requestLocationWeather();
                    break;
                case 6:
                    requestSearchWeather();
                    break;
                case 4:
                    requestWeatherInfo();
                    break;
                case 15:
                    showWeather(weather);
                    break;
                case 16:
                    hideLoadingScreen();
                    // After the loading layer goes, any deferred update dialog is shown, and the
                    // bottom bar notice follows the saved update flag.
                    loadingFinished = true;
                    if (pendingUpdateDialog) {
                        showUpdateDialog();
                        pendingUpdateDialog = false;
                    }
                    if (PreferenceUtils.getBoolean(IStartActivity.this, "update")) {
                        bottomBar.setNoticeVisibility(View.VISIBLE);
                    } else {
                        bottomBar.setNoticeVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BroadcastReceiver holidayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the calendar when holiday data is broadcast; the year extra is only logged.
            Logger.debug("IStartActivity", "receiver--->holiday receiver. year=" + intent.getIntExtra("year", 0));
            if (calendarFragment != null) {
                calendarFragment.refreshCalendar();
            }
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no update needed, request code 4 clears the saved notice flag and request code
            // 5 shows the new_version toast. When an update is needed, code 4 sets the notice and
            // the bundle is kept. The dialog opens now, or after the loading screen if that is
            // still showing.
            boolean isNeed = intent.getBooleanExtra("need", false);
            int requestCode = intent.getIntExtra("requestCode", 0);
            Logger.debug("IStartActivity", "checkUpdate---> checkUpdateReceiver  isNeed=" + isNeed + "  requestCode=" + requestCode);
            if (!isNeed) {
                if (requestCode == 4) {
                    setUpdateVisible(false);
                } else if (requestCode == 5) {
                    Toast.makeText(IStartActivity.this, R.string.new_version, Toast.LENGTH_LONG).show();
                }
            } else {
                if (requestCode == 4) {
                    setUpdateVisible(true);
                }
                updateData = intent.getBundleExtra("data");
                if (loadingFinished) {
                    showUpdateDialog();
                } else {
                    pendingUpdateDialog = true;
                }
            }
        }
    };


    @Override
    public void onDownloadStart() {
        showDownloadDialog();
    }

    @Override
    public void onProgress(final int progress) {
        // The views are null while no download dialog is shown, so progress before
        // showDownloadDialog or after cleanup is ignored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }

    @Override
    public void onDownloadFinished(String path) {
        // Forces the display to 100%, closes the dialog and drops its views, then hands the file
        // to installApk, which does not install if the user canceled.
        onProgress(100);
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = null;
        progressBar = null;
        progressText = null;
        installApk(path);
    }

    @Override
    public void onDownloadFailed() {
        // Same dialog cleanup as a finished download, run on the UI thread and with no install.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
                progressBar = null;
                progressText = null;
            }
        });
    }

    @Override
    public void onReadyWithBundle(Bundle data) {
        // Stores the update bundle and shows the dialog at once, without waiting for the loading
        // screen.
        this.updateData = data;
        showUpdateDialog();
    }

    public void showUpdateDialog() {
        // Each message from the bundle is appended on its own line. Confirming starts the download
        // at once on Wi-Fi and otherwise asks first through showWifiUpdateDialog. Both buttons
        // close the dialog, and touches outside it do not.
        if (updateData == null || destroyed) {
            return;
        }

        List<String> updateMessage = updateData.getStringArrayList("update_msg");
        final Dialog dialog = new Dialog(this, R.style.sf_dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_update_new_version, null);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        if (updateMessage != null && updateMessage.size() > 0) {
            TextView textView = layout.findViewById(R.id.tv_update_msg);
            for (int i = 0; i < updateMessage.size(); i++) {
                textView.append(updateMessage.get(i) + "\n");
            }
        }
        Button sure = layout.findViewById(R.id.btn_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isWifiConnected(IStartActivity.this)) {
                    startApkDownload();
                } else {
                    showWifiUpdateDialog();
                }
                dialog.dismiss();
            }
        });
        Button cancel = layout.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showWifiUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.no_wifi_update);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.button_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startApkDownload();
            }
        });

        builder.show();
    }

    public void startApkDownload() {
        // Needs a non-empty apk_url, and apk_size is passed as the expected length.
        // downloadCanceled is reset so a cancel from an earlier download does not block this
        // install.
        if (updateData != null) {
            String url = updateData.getString("apk_url");
            long length = updateData.getLong("apk_size");
            if (!TextUtils.isEmpty(url)) {
                downloadCanceled = false;
                ApkDownloader downloader = new ApkDownloader(url, length);
                downloader.setDownloadListener(this);
                downloader.startDownload();
            }
        }
    }

    public void showDownloadDialog() {
        // Cancel only sets downloadCanceled and closes the dialog, and installApk checks that
        // flag. The dialog is 2/3 of the screen width and 280 pixels high, for example 720 wide on
        // a 1080-pixel screen.
        downloadDialog = new Dialog(this, R.style.sf_dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_down_loading, null);
        downloadDialog.setContentView(layout);
        progressBar = layout.findViewById(R.id.pb_loading);
        progressText = layout.findViewById(R.id.tv_progress);
        Button cancel = layout.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadCanceled = true;
                downloadDialog.dismiss();
            }
        });

        downloadDialog.setCancelable(false);
        Window window = downloadDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getDisplayMetrics(this).widthPixels * 2 / 3;
        lp.height = 280;
        window.setAttributes(lp);
        downloadDialog.show();
    }

    public void installApk(String filePath) {
        File apk = new File(filePath);
        Logger.debug("IStartActivity", "installApk--filePath=" + filePath + "  isCanceled=" + downloadCanceled);
        // Installs only if the file exists and the user did not cancel. It opens the file with the
        // package-archive MIME type in a new task.
        if (apk.exists() && !downloadCanceled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    private void setUpdateVisible(boolean isNeed) {
        // Saves the flag under update, which handler message 16 reads. It also sets the bottom bar
        // notice if the bar exists yet.
        PreferenceUtils.saveBoolean(this, "update", isNeed);
        if (bottomBar != null) {
            if (isNeed) {
                bottomBar.setNoticeVisibility(View.VISIBLE);
            } else {
                bottomBar.setNoticeVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataRefresh() {
        this.service.checkUpdate();
    }

    @Override
    public void onServiceData(int what, ResultCallback listener) {
        // Forwards a version-check request, with its code and callback, to the bound service.
        this.service.requestVersionCheck(what, listener);
    }

    public void hideLoadingScreen() {
        // Slides the loading layer left by its own width over 600 ms at a constant rate. fillAfter
        // keeps the end position, and visibility is set to GONE right after the animation starts.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        loadingLayout.startAnimation(animation);
        loadingLayout.setVisibility(View.GONE);
    }

}
