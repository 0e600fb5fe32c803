/*
 * Turns a weather JSON payload into a mutable holder and decides whether a held result is too old.
 * parse branches on the top-level integer "city_code". A 0 fills the full record, forecasts from
 * "wk" and air quality from the top-level "aqi", and replaces the theme manager singleton's
 * configMap with entries built from the "config" array. A 1 fills only the city identifiers, air
 * quality, city name and pinyin. Any other value, a null input, or a missing or non-numeric
 * "city_code" gives null. isExpired compares updateTime, a "yyyy-MM-dd HH:mm:ss" string, with the
 * current clock.
 */
package com.veltetro.istar.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.util.Logger;


public class WeatherInfo {
    public String startTime;
    public String endTime;
    public String updateTime;
    public String pollution;
    public String weatherType;
    public String temperature;
    /**
     * Kind of the header's periodic animation, read from "cycleType" in the "weather" object with
     * optInt, so 0 when absent: 0 clear, 1 cloud, 2 rain, 3 snow, 4 fog/dust (see
     * WeatherAnimateParentView).
     */
    public int cycleType;

    public String min;
    public String max;

    public List<DayWeather> forecasts;
    public String tips;
    public String pinyin;
    public String city;
    public String cityId;
    /**
     * Set by parse from the same "city_code" key that picks the branch, so it holds that code as
     * text, such as "0" or "1".
     */
    public String cityCode;

    public String pm25;
    public String aqi;
    public String aqiDes;
    public String aqiLevel;

    /**
     * Top-level "g_time" read with optInt, so 0 when absent or not numeric; only the code-0 branch
     * sets it.
     */
    public int generatedTime = 0;

    public Map<String, Map> config = new HashMap<>() ;

    /**
     * Accepts any object whose String.valueOf is JSON text, such as a String or a JSONObject. Only
     * JSONException is caught, and when it is thrown after the WeatherInfo is created, the partly
     * filled object is returned instead of null.
     */
    public static WeatherInfo parse(Object jsonData) {
        WeatherInfo weather = null;
        String jsonString;
        if (jsonData != null) {
            jsonString = String.valueOf(jsonData);
            JSONObject jsonObject;
            JSONObject weatherObj;
            try {
                jsonObject = new JSONObject(jsonString);
                // getInt throws when the key is missing or not numeric, which lands in the catch
                // while weather is still null.
                int city_code = jsonObject.getInt("city_code");
                if (city_code == 0) {
                    // Fetched before the WeatherInfo is created, so a missing "weather" object in
                    // this branch yields null.
                    weatherObj = jsonObject.getJSONObject("weather");
                    weather = new WeatherInfo();
                    weather.setStartTime(weatherObj.optString("ts"));
                    weather.setEndTime(weatherObj.optString("te"));
                    weather.setUpdateTime(weatherObj.optString("ut"));
                    weather.setPollution(weatherObj.optString("pm"));
                    weather.setWeatherType(weatherObj.optString("wt"));
                    weather.cycleType = weatherObj.optInt("cycleType");
                    weather.setTemperature(weatherObj.optString("tp"));
                    weather.setMin(weatherObj.optString("min"));
                    weather.setMax(weatherObj.optString("max"));
                    weather.setTips(weatherObj.optString("tips"));
                    weather.setCity(weatherObj.optString("city"));
                    // City id and code come from the top level, not from the "weather" object like
                    // the fields above.
                    weather.cityId = jsonObject.optString("city_id");
                    weather.cityCode = jsonObject.optString("city_code");
                    weather.setPinyin(weatherObj.optString("pinyin"));

                    weather.generatedTime = jsonObject.optInt("g_time");


                    Map<String, Map> config = new HashMap<>() ;
                    JSONArray jsonConfigs = weatherObj.optJSONArray("config");
                    // An absent "config" array gives n = 0, and the empty map still replaces the
                    // theme manager's configMap below.
                    int n = jsonConfigs != null ? jsonConfigs.length() : 0;
                    for (int i = 0; i < n; i++) {
                        JSONObject jsConfig = jsonConfigs.getJSONObject(i);
                        Map map = new HashMap();
                        map.put("name", jsConfig.optString("name"));
                        map.put("color", jsConfig.optString("color"));
                        // Keyed by each entry's "code", so entries sharing a code, or several
                        // entries lacking one, collapse to one key, and the last one read wins.
                        config.put(jsConfig.optString("code"), map) ;
                    }
                    // Each time parse reaches this line it overwrites the singleton's configMap,
                    // so a later payload discards the names and colors of an earlier one.
                    ThemeManager themeManager = ThemeManager.getInstance();
                    themeManager.configMap = config;
                    Logger.trace("ccccc" + themeManager.configMap);
                    // A missing "wk" array leaves forecasts as an empty list rather than null in
                    // this branch; the code-1 branch never sets forecasts, so it stays null there.
                    JSONArray weekArr = weatherObj.optJSONArray("wk");
                    List<DayWeather> forecasts = new ArrayList<>();
                    if (null != weekArr) {
                        for (int i = 0; i < weekArr.length(); i++) {
                            forecasts.add(DayWeather.fromJson(weekArr.getJSONObject(i)));
                        }
                    }
                    weather.setForecasts(forecasts);
                    // Air quality sits at the top level of the payload; when it is absent, the
                    // four aqi-related fields stay null.
                    JSONObject aqiObj = jsonObject.optJSONObject("aqi");
                    if (aqiObj != null) {
                        weather.setPm25(aqiObj.optString("pm25"));
                        weather.setAqi(aqiObj.optString("aqi"));
                        weather.setAqiDes(aqiObj.optString("label"));
                        weather.setAqiLevel(aqiObj.optString("level"));
                    }

                } else if (city_code == 1) {
                    weather = new WeatherInfo();
                    weather.cityCode = jsonObject.optString("city_code");
                    weather.cityId = jsonObject.optString("city_id");
                    JSONObject aqiObj = jsonObject.optJSONObject("aqi");
                    if (aqiObj != null) {
                        weather.setPm25(aqiObj.optString("pm25"));
                        weather.setAqi(aqiObj.optString("aqi"));
                        weather.setAqiDes(aqiObj.optString("label"));
                        weather.setAqiLevel(aqiObj.optString("level"));
                    }

                    // If "weather" is missing, getJSONObject throws and the catch returns the
                    // object with only city code, city id and air quality set.
                    weatherObj = jsonObject.getJSONObject("weather");
                    if (weatherObj != null) {
                        weather.setCity(weatherObj.optString("city"));
                        weather.setPinyin(weatherObj.optString("pinyin"));
                    }
                } else {
                    weather = null;
                }
            } catch (JSONException e) {
                Logger.debug("IStarWeather", "cycle---> fixWeathers parserBad IStarWeather");
            }
        }
        return weather;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMax() {
        return max;
    }

    public String getMin() {
       return min;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPollution(String pollution) {
        this.pollution = pollution;
    }

    public String getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(String weatherType) {
        this.weatherType = weatherType;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public List<DayWeather> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<DayWeather> forecasts) {
        this.forecasts = forecasts;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getPm25() {
        return pm25;
    }

    public String getAqi() {
        return aqi;
    }

    public String getAqiDes() {
        return aqiDes;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setAqiDes(String aqiDes) {
        this.aqiDes = aqiDes;
    }

    public void setAqiLevel(String aqiLevel) {
        this.aqiLevel = aqiLevel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Labels mostly mirror the JSON keys parse reads (ts, te, ut, pm, wt, tp, wk, g_time)
        // rather than the field names.
        return "IStarWeather{" +
                "ts='" + startTime + '\'' +
                ", te='" + endTime + '\'' +
                ", ut='" + updateTime + '\'' +
                ", pm='" + pollution + '\'' +
                ", wt='" + weatherType + '\'' +
                ", cycleType=" + cycleType +
                ", tp='" + temperature + '\'' +
                ", wk=" + forecasts +
                ", tips='" + tips + '\'' +
                ", city='" + city + '\'' +
                ", cityId='" + cityId + '\'' +
                ", min='" + min + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", max='" + max + '\'' +
                ", pm25='" + pm25 + '\'' +
                ", aqi='" + aqi + '\'' +
                ", aqiDes='" + aqiDes + '\'' +
                ", aqiLevel='" + aqiLevel + '\'' +
                ", g_time=" + generatedTime +
                ", config=" + config +
                '}';
    }

    /**
     * Returns true when weather is null or has no updateTime. standard is in seconds and the test
     * is strict: with standard = 3600, an update 1800 s old gives 1800 < 3600 and is fresh, while
     * one exactly 3600 s old counts as expired. An updateTime in the future gives a negative
     * difference, which counts as fresh.
     */
    public static boolean isExpired(WeatherInfo weather, int standard) {
        String time = "";
        long currentTime;
        boolean isExpire = true;
        if (weather != null) {
            time = weather.getUpdateTime();
            if (!TextUtils.isEmpty(time)) {

                currentTime = new Date().getTime() / 1000;
                // Starts equal to now, so a parse failure leaves a difference of 0, which counts
                // as fresh whenever standard is positive.
                long updateTime = currentTime;


                // Parsed in the device's default time zone, so a payload stamped in another zone
                // shifts the computed age by the zone offset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = sdf.parse(time);
                    updateTime = date.getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if ((currentTime - updateTime) < standard) {
                    isExpire = false;
                }
                Logger.debug("IStarWeather", "judgeExpireByUpdateTime==" + time + "  expire=" + isExpire + "  standard=" + standard);
            }
        }
        return isExpire;
    }
}
