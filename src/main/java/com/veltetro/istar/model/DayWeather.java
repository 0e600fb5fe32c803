/*
 * One day's weather kept as strings (type, date, and low and high temperature), built by fromJson
 * from a JSON object with short keys.
 */
package com.veltetro.istar.model;

import org.json.JSONObject;

/**
 * 每天的天气情况
 */
public class DayWeather {

	public String weatherType;
	public String date;
	public String minTemp;
	public String maxTemp;
	
	public void setMinTemp(String min){
		this.minTemp = min;
	}
	
	public String getMinTemp(){
		return this.minTemp;
	}

	public void setMaxTemp(String max){
		this.maxTemp = max;
	}
	
	public String getMaxTemp(){
		return this.maxTemp;
	}
	
	public String getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}

	public void setDate(String date){
		this.date = date;
	}
	

	@Override
	public String toString() {
		return "DayWeather{wt='" + weatherType + "', date='" + date + "', min='" + minTemp + "', max='" + maxTemp + "'}";
	}
	
	/**
	 * Maps "wt", "d", "max" and "min" onto the fields; optString yields an empty string for a
	 * missing key, so no field ends up null and no JSONException is thrown.
	 */
	public static DayWeather fromJson(JSONObject json){
		DayWeather weather = new DayWeather();
		weather.setWeatherType(json.optString("wt"));
		weather.setDate(json.optString("d"));
		weather.setMaxTemp(json.optString("max"));
		weather.setMinTemp(json.optString("min"));
		return weather;
	}

}
