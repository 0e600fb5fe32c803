/*
 * Lets the user pick a city in three ways: a typed search sent through DataManager, a tap on a
 * saved or built-in hot city shown in four-column grids, or a request for the current position
 * from the bound service. Each choice ends the activity with RESULT_OK, with either "name" and
 * "cityId" extras or a "location" flag plus an IStarLocation under "locationInfo"; the back button
 * ends it with RESULT_CANCELED. Search replies come back through onResult, and positions through
 * onLocationChanged once onServiceReady has made this activity the service listener. A banner ad
 * follows the resume, pause and destroy callbacks.
 */
package com.veltetro.istar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.veltetro.istar.R;
import com.veltetro.istar.ads.AdDispatcher;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.model.IStarCityLst;
import com.veltetro.istar.model.IStarLocation;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.service.IStartService;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.support.Statistics;
import com.veltetro.istar.ui.base.BaseActivity;
import com.veltetro.istar.util.JsonDeserializer;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements IStartService.LocationCallback, ResultCallback {

    /**
     * Picks the row layout in CityAdapter: Common gives fixed-height grid cells, Search gives list
     * rows.
     */
    enum CityMode {
        Search, Common
    }

    private static String TAG = "SearchLocationActivity";

    private RelativeLayout titleBar;
    private TextView searchIcon;
    private EditText searchEdit;
    private TextView editButton;
    private TextView cancelButton;
    private ImageButton backButton;

    private RelativeLayout searchContainer;
    private ListView locationList;
    private RelativeLayout searchBar;
    private ProgressBar progressBar;
    private TextView noResultText;

    private GridView commonGrid;
    private GridView hotGrid;

    private CityAdapter searchAdapter;
    private CityAdapter commonAdapter;
    private CityAdapter hotAdapter;

    /**
     * Pixel height of the title bar, used as the slide distance in expandSearch and
     * collapseSearch; it stays 0 until initViews calls loadTitleHeight.
     */
    private int titleHeight;

    private ImageView refreshIcon;

    private DataManager dataManager;

    private AdDispatcher adHelper;

    /**
     * Saved cities read from preferences under "cities"; null when nothing is stored, and then the
     * common grid is left empty.
     */
    IStarCityLst cityList;

    /**
     * The fixed hot-city list from createDefaultCities, shown in the second grid.
     */
    List<IStarCity> hotCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        bindAppService();

        // Order matters here: loadCities must run before initViews, which fills the grids from
        // cityList and hotCities, and adHelper must exist before initViews, which ends by calling
        // loadAd.
        loadCities();

        adHelper = new AdDispatcher();
        initViews();
    }

    @Override
    public void onServiceReady() {
        super.onServiceReady();
        // Position updates reach onLocationChanged only after this registration; until then
        // service is null and startLocating does nothing.
        service.setListener(this);
    }

    @Override
    public void onServiceLost() {
        super.onServiceLost();
    }

    /**
     * Shows the spinning icon and asks the service for a fix; the spinner is stopped again in
     * onLocationChanged.
     */
    public void startLocating() {

        if (service != null) {
            startRefreshAnimation();
            service.startLocation();
        }
    }

    /**
     * Finishes with a position rather than a city; callers tell the two kinds of result apart by
     * the "location" flag.
     */
    public void returnLocation(IStarLocation starLocation) {

        Intent intent = new Intent();
        intent.putExtra("location",true );
        intent.putExtra("locationInfo", starLocation);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void loadTitleHeight() {
        titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
    }

    public void initViews() {

        loadTitleHeight();

        searchBar = findViewById(R.id.rl_search_bar);

        titleBar = findViewById(R.id.rl_title_bar);
        searchIcon = findViewById(R.id.icon_search);
        cancelButton = findViewById(R.id.btn_cancel);
        editButton = findViewById(R.id.tv_edit);
        searchEdit = findViewById(R.id.edit_search);
        backButton = findViewById(R.id.btn_back);
        locationList = findViewById(R.id.lst_location);
        searchContainer = findViewById(R.id.rl_search_container);
        progressBar = findViewById(R.id.pg_search_bar);
        noResultText = findViewById(R.id.tv_no_rsl);

        commonGrid = findViewById(R.id.gv_common);
        hotGrid = findViewById(R.id.gv_hot);

        refreshIcon = findViewById(R.id.img_location_ref);

        // Backing out sets RESULT_CANCELED, so the caller gets no extras.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setResult(RESULT_CANCELED);
                finish();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSearch();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSearch();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug(TAG, "setOnEditorActionListener  actionId==" + actionId);
                // Every editor action is consumed and hides the keyboard, but only search triggers
                // a query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                }
                hideKeyboard();
                return true;
            }
        });

        // Every edit, typed or deleted, runs searchCity, so results follow the text as it changes;
        // clearing the field sends no request.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();

                Logger.debug(TAG, "afterTextChanged key=" + query);
                searchCity();
            }
        });

        searchAdapter = new CityAdapter(CityMode.Search);

        locationList.setAdapter(searchAdapter);

        // A search hit returns the city's name and id, reports the "search" statistics event and
        // hides the keyboard before finishing.
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IStarCity city = (IStarCity) searchAdapter.getItem(position);

                Logger.debug(TAG, "onItemClick  name=" + city.getName());
                Intent intent = new Intent();
                intent.putExtra("name", city.getName());
                intent.putExtra("cityId", city.getCityID());
                Statistics.eventBaiDuStatics(SearchLocationActivity.this,"c_city","search");
                setResult(Activity.RESULT_OK, intent);

                hideKeyboard();
                finish();
            }
        });

        commonAdapter = new CityAdapter(CityMode.Common);
        commonGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        commonGrid.setNumColumns(4);
        commonGrid.setAdapter(commonAdapter);

        // Both the stored object and its list may be missing; in that case the grid keeps its
        // default single-row height and shows nothing.
        if (cityList != null && cityList.getCitys() != null) {
            setGridHeight(commonGrid, cityList.getCitys().size());

            commonAdapter.setItems(cityList.getCitys());
        }

        // A tap on a saved city returns the same extras as a search hit, under the "common"
        // statistics label.
        commonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IStarCity city = (IStarCity) commonAdapter.getItem(position);

                Logger.debug(TAG, "onItemClick common name=" + city.getName());

                Intent intent = new Intent();
                intent.putExtra("name", city.getName());
                intent.putExtra("cityId", city.getCityID());

                Statistics.eventBaiDuStatics(SearchLocationActivity.this,"c_city","common");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        hotAdapter = new CityAdapter(CityMode.Common);
        hotGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        hotGrid.setNumColumns(4);
        hotGrid.setAdapter(hotAdapter);

        if (hotCities != null) {
            setGridHeight(hotGrid, hotCities.size());
            hotAdapter.setItems(hotCities);
        }

        // A tap on a hot city returns the same extras, under the "hot" statistics label.
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IStarCity city = (IStarCity) hotAdapter.getItem(position);

                Logger.debug(TAG, "onItemClick hot name=" + city.getName());

                Intent intent = new Intent();
                intent.putExtra("name", city.getName());
                intent.putExtra("cityId", city.getCityID());

                Statistics.eventBaiDuStatics(SearchLocationActivity.this,"c_city","hot");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Starts a position request; the result arrives later in onLocationChanged, not here.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.eventBaiDuStatics(SearchLocationActivity.this,"c_city","定位");

                startLocating();
            }
        });

        loadAd();
    }

    public void loadCities() {

        dataManager = DataManager.getInstance();

        // The stored object is cast straight to IStarCityLst, so whatever is saved under "cities"
        // must be of that type or null.
        cityList = (IStarCityLst) PreferenceUtils.getObject(this, "cities");

        Logger.debug(TAG, "city is: " + cityList);

        hotCities = createDefaultCities();
    }

    public void expandSearch() {

        // The title bar slides up by its own height; fill-after keeps it there until the end
        // callback hides it with GONE.
        TranslateAnimation titleAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -titleHeight);

        titleAnimation.setFillAfter(true);
        titleAnimation.setDuration(500);

        titleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.GONE);

                searchIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        titleBar.startAnimation(titleAnimation);

        // The search bar grows horizontally from zero width to full width around a pivot at 80% of
        // its width and half its height, so it opens out from near the right edge.
        ScaleAnimation searchBarAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f,
                1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        searchBarAnimation.setFillAfter(true);
        searchBarAnimation.setDuration(500);
        searchBar.startAnimation(searchBarAnimation);

        searchBar.setVisibility(View.VISIBLE);

        searchEdit.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once so the user can type into the focused search
        // field.
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);

        searchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses expandSearch: the title bar slides back down from minus titleHeight and is made
     * visible right away, while the search bar shrinks back toward the same pivot.
     */
    public void collapseSearch() {

        TranslateAnimation titleAnimation = new TranslateAnimation(0.0f, 0.0f, -titleHeight, 0.0f);

        // Without fill-after the title bar rests at its layout position once the slide ends.
        titleAnimation.setFillAfter(false);
        titleAnimation.setDuration(500);

        titleBar.startAnimation(titleAnimation);
        titleBar.setVisibility(View.VISIBLE);

        searchIcon.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        ScaleAnimation searchBarAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        searchBarAnimation.setFillAfter(true);
        searchBarAnimation.setDuration(500);
        searchBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchBar.setVisibility(View.GONE);

                searchEdit.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchBar.startAnimation(searchBarAnimation);

        hideKeyboard();

        // The result panel disappears at once, without waiting for the search bar animation.
        searchContainer.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while an input method is active, using the search field's
        // window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Sends the current text as a type-1 query with this activity as callback, shows the progress
     * bar and hides the no-result label; for example "hang" sends one request, while an empty
     * field sends nothing and leaves old results in place.
     */
    public void searchCity() {
        String key = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(key)) {

            dataManager.searchCity(SearchLocationActivity.this, 1, key);

            progressBar.setVisibility(View.VISIBLE);

            noResultText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int action, int statusCode, int type, Object object, final String error) {

        // Any reply with action 3 stops the progress bar and shows the no-result label; a parsed
        // non-empty list later hides the label again through setItems.
        if (3 == action) {
            progressBar.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        }

        if (3 == action && 200 == statusCode) {

            switch (type) {

                case 1:
                    if (object != null) {

                        try {
                            // The reply object is turned into a string with String.valueOf and
                            // parsed as JSON; only status 0 updates the list, and on other
                            // statuses or an IOException the label stays shown.
                            String callRsl = String.valueOf(object);
                            JsonDeserializer<IStarCityLst> deserializer = new JsonDeserializer<IStarCityLst>(IStarCityLst.class);
                            IStarCityLst cities = deserializer.parse(callRsl);

                            if (cities.getStatus() == 0) {
                                Logger.debug(TAG, "searchCity  cities=" + cities);
                                showSearchResults(cities);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.debug(TAG, "searchCity  exception=" + e.getMessage());
                        }
                    }

                    break;
            }
        }
    }

    /**
     * A parsed reply with no city list clears the list instead of keeping older results.
     */
    public void showSearchResults(IStarCityLst cities) {
        if (cities != null && cities.getCitys() != null) {
            searchAdapter.setItems(cities.getCitys());
        } else {
            searchAdapter.clear();
        }
    }

    /**
     * Sizes a grid so that all of its rows show without scrolling. Each row is title_height + 2
     * pixels, and the row count is the city count divided by four, rounded up. For example, 8 hot
     * cities give 2 rows and a height of 2 × (title_height + 2), 9 cities give 3 rows, and 0
     * cities keep a single row's height.
     */
    public void setGridHeight(View grid, int count) {

        int height = getResources().getDimensionPixelOffset(R.dimen.title_height) + 2;
        if (count > 0) {

            // one row for every four cities
            int rows = count / 4;

            if (count % 4 > 0) {
                rows++;
            }

            if (rows != 0) {
                height = height * rows;
            }

        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = height;
        grid.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops locating and removes this activity as listener before the binding is released, so
        // the service does not call back into a destroyed activity.
        if (service != null) {
            service.stopLocation();
            service.clearListener();
        }
        unbindAppService();

        if (adHelper != null) {
            adHelper.onDestroy();
        }
    }

    /**
     * One adapter class serves the search list and both grids; it keeps its own list and copies
     * each new batch of cities into it.
     */
    class CityAdapter extends BaseAdapter {

        private List<IStarCity> items;

        private CityMode mode;

        public CityAdapter(CityMode mode) {
            this.items = new ArrayList<IStarCity>();
            this.mode = mode;
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public void setItems(List<IStarCity> citys) {

            // Replaces the whole list; every adapter, grids included, shows or hides the shared
            // no-result label depending on whether the new list is empty.
            items.clear();
            items.addAll(citys);

            if (items.size() == 0) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers look items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tvTitle = null;
            // A new row stores its title view as the tag so recycled rows can skip findViewById.
            if (convertView == null) {

                int itemLayout = mode == CityMode.Common ? R.layout.item_city : R.layout.item_search_city;
                convertView = LayoutInflater.from(SearchLocationActivity.this).inflate(itemLayout, null);

                tvTitle = convertView.findViewById(R.id.tv_title);

                convertView.setTag(tvTitle);

                // Common cells are set to title_height, which matches the row height in
                // setGridHeight; this cast requires the title's parent in item_city to be a
                // LinearLayout.
                if (mode == CityMode.Common) {
                    int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
                    params.height = titleHeight;
                    tvTitle.setLayoutParams(params);
                }
            } else {
                tvTitle = (TextView) convertView.getTag();
            }
            IStarCity city = items.get(position);
            tvTitle.setText(city.getName());
            return convertView;
        }
    }

    /**
     * Builds the hot-city list by pairing names and codes by index; the loop runs over
     * names.length and also indexes codes, so both arrays must keep the same length. The eight
     * entries fill two grid rows.
     */
    public List<IStarCity> createDefaultCities() {

        String[] names = {"北京","上海","深圳","广州","杭州","成都","厦门","重庆"};
        String[] codes = {"01010101","01012601","01010715","01010704","01013401","01012703","01010508","01010401"};
        List<IStarCity> items = new ArrayList<IStarCity>();
        for(int i=0;i<names.length;i++){
            IStarCity city = new IStarCity();
            city.setName(names[i]);
            city.setCityID(codes[i]);
            items.add(city);
        }
        return items;
    }

    @Override
    public void onLocationChanged(BDLocation location) {

        Logger.debug(TAG, "location--->onReceiveLocation。." + (location != null ? location.j() : null));

        // The spinner stops on every callback, whether the fix succeeded or not.
        stopRefreshAnimation();


        // A null result or type 167 shows the location error and stops locating at once, skipping
        // the type check below.
        if (location == null || location.j() == 167) {

            showError(40007);

            service.stopLocation();
            return;
        }

        // only these location types are accepted as a successful fix
        int locType = location.j();
        if (locType != 61 && locType != 161 && locType != 66) {
            showError(40007);
        } else {
            // Copies the fields from the BDLocation getters in the order mapped here; latitude and
            // longitude are stored as strings through String.valueOf.
            IStarLocation starLocation = new IStarLocation();
            starLocation.setProvince(location.n());
            starLocation.setCity(location.o());
            starLocation.setDistrict(location.q());
            starLocation.setBcLocation(location.p());
            starLocation.setLatitude(String.valueOf(location.d()));
            starLocation.setLongitude(String.valueOf(location.e()));

            Logger.debug(TAG, "location--->" + starLocation.toString());

            returnLocation(starLocation);
        }

        // Locating stops after each result, so each request yields at most one fix.
        service.stopLocation();
    }

    /**
     * Shows connect_failed by default; code 40007, the only code passed in by onLocationChanged,
     * gives location_failed instead.
     */
    public void showError(int errorCode) {
        String message = getString(R.string.connect_failed);
        switch (errorCode) {
            case 40007:
                message = getString(R.string.location_failed);

                break;
        }
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    public void startRefreshAnimation() {

        // -360 to 360 is two full turns every 2000 ms, at constant speed around the icon's centre.
        // The infinite repeat count keeps it spinning until stopRefreshAnimation.
        Animation animation = new RotateAnimation(-360, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        refreshIcon.startAnimation(animation);
        // The icon is shown only while a position request is running; stopRefreshAnimation hides
        // it again.
        refreshIcon.setVisibility(View.VISIBLE);
    }

    public void stopRefreshAnimation() {

        // Cancels the running rotation before clearing it, then hides the icon.
        Animation animation = refreshIcon.getAnimation();

        if (animation != null && animation.hasStarted()) {
            animation.cancel();
        }

        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.GONE);
    }

    /**
     * Requires adHelper to exist already and passes the ad container together with the value 2 to
     * showBanner.
     */
    public void loadAd() {
        FrameLayout container = findViewById(R.id.ad_container);
        adHelper.showBanner(this,container, 2);
    }

    /**
     * Forwards resume to the ad helper so the banner follows the activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.onResume();
        }
    }

    /**
     * Forwards pause to the ad helper, matching onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onPause();
        }
    }
}
