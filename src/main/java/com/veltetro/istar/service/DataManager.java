/*
 * Holds app-wide state in one lazily created shared instance: the chosen city, the calendar
 * banner, a view model, holiday records by year, a device id and a map cache, all as plain fields
 * with no locking. Each request method wraps one WeatherApi call in a WebCallable and hands it,
 * with the caller's ResultCallback and request type, to a new WebAsyncTask that is executed at
 * once. Results go back through that callback and are not returned. Call initDeviceId with a
 * Context before reading deviceId, since the field stays null until then.
 */
package com.veltetro.istar.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.veltetro.istar.exception.ErrorCodeException;
import com.veltetro.istar.model.AmusingViewModel;
import com.veltetro.istar.model.IStarCalendarBanner;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.service.web.WebAsyncTask;
import com.veltetro.istar.service.web.WebCallable;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;
import com.veltetro.istar.weather.WeatherApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataManager {
    /**
     * The field is public and writable, so other code can replace or clear the shared instance;
     * getInstance creates a new one only when the field is null.
     */
    public static DataManager instance;
    public IStarCity city;
    public IStarCalendarBanner calendarBanner = new IStarCalendarBanner();
    public String deviceId;
    /**
     * Holiday records keyed by year; putHoliday recreates the array if it has been set to null.
     */
    public SparseArray<IStarHoliday> holidays = new SparseArray<>();

    private AmusingViewModel viewModel;

    public Map<String, Object> cache = new HashMap<>();

    public static DataManager getInstance() {
        if(instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void setCalendarBanner(IStarCalendarBanner calendarBanner) {
        this.calendarBanner = calendarBanner;
    }

    public IStarCalendarBanner getCalendarBanner() {
        return calendarBanner;
    }

    public void setViewModel(AmusingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public AmusingViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Reuses the id saved under "s-uuid" if one exists. Otherwise it makes a random UUID, removes
     * its four hyphens to leave 32 hex characters, and saves the result so later launches get the
     * same id.
     */
    public void initDeviceId(Context context) {
        deviceId = PreferenceUtils.getString(context, "s-uuid");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            deviceId = deviceId.replace("-", "");
            PreferenceUtils.saveString(context, "s-uuid", deviceId);
        }
    }

    /**
     * The params map is captured by reference here, not copied.
     */
    public void getWeatherInfo(ResultCallback callback, int requestType, final Map<String, String> params) {
        Logger.debug("IStartWebService", "--->getWeatherInfo params="+params);

        new WebAsyncTask(new WebCallable() {
            @Override
            public Object getResult() throws ErrorCodeException {
                return WeatherApi.fetchWeather(params);
            }
        }, callback, requestType).execute();
    }

    public void searchCity(ResultCallback callback, int requestType, final String keyword) {
        new WebAsyncTask(new WebCallable() {
            @Override
            public Object getResult() throws ErrorCodeException {
                return WeatherApi.searchCity(keyword);
            }
        }, callback, requestType).execute();
    }

    public void clearCache() {
        Logger.debug("IStartWebService", "cycle--->clear");
    }

    /**
     * Ignores null records and records whose year is 0 or less. A second record for the same year
     * replaces the first. The guard reads the year field, while the key comes from getYear().
     */
    public void putHoliday(IStarHoliday holiday) {
        if(holiday != null && holiday.year > 0) {
            if(holidays == null) {
                holidays = new SparseArray<>();
            }
            holidays.put(holiday.getYear(), holiday);
        }
    }

    /**
     * Returns null both when the year has no record and when the array has been set to null;
     * indexOfKey separates an absent key from a stored null.
     */
    public IStarHoliday getHoliday(int year) {
        if(holidays != null && holidays.indexOfKey(year) >= 0) {
            return holidays.get(year);
        }
        return null;
    }

    public IStarCity getCity() {
        return city;
    }

    public void setCity(IStarCity city) {
        this.city = city;
    }

    public void getCountdown(ResultCallback callback, int requestType) {
        new WebAsyncTask(new WebCallable() {
            @Override
            public Object getResult() throws ErrorCodeException {
                return WeatherApi.getCountdown();
            }
        }, callback, requestType).execute();
    }

    /**
     * The version is passed on as given; IStartService supplies a fixed version string.
     */
    public void checkUpdate(ResultCallback callback, int requestType, final String version) {
        new WebAsyncTask(new WebCallable() {
            @Override
            public Object getResult() throws ErrorCodeException {
                return WeatherApi.checkUpdate(version);
            }
        }, callback, requestType).execute();
    }
}
