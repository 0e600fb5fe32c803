/*
 * Wraps four weather-service endpoints as static blocking calls that return the raw response text.
 * Each one builds its parameters and either posts a form or, for the countdown, issues a GET
 * through WebUtils. ErrorCodeException is rethrown to the caller, and any other failure becomes a
 * logged empty string, so callers must treat "" as failure. Nothing is parsed and no state is kept
 * here.
 */
package com.veltetro.istar.weather;

import com.veltetro.istar.exception.ErrorCodeException;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class WeatherApi {
	public static String fetchWeather(Map<String, String> params) throws ErrorCodeException {
		// This writes data=1 into the caller's own map, so the caller sees the entry afterwards.
		// An unmodifiable map throws here, before the try block.
		params.put("data", "1");
		
		String url = "http://service.example/weather";
		Logger.debug("WeatherApi", "[getWeatherInfo] start url=" + url);
		
		String rsl = "";
		try {
			rsl = WebUtils.postForm(url, params);
		} catch (ErrorCodeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("WeatherApi", "getWeatherInfo Exception.");
		}
		return rsl;
	}
	
	public static String searchCity(String keyword) throws ErrorCodeException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		
		String url = "http://service.example/weather/search";
		Logger.debug("WeatherApi", "[searchCity] start url=" + url);
		
		String rsl = "";
		try {
			rsl = WebUtils.postForm(url, params);
		} catch (ErrorCodeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("WeatherApi", "searchCity Exception.");
		}
		Logger.debug("WeatherApi", "[searchCity] end keys = " + keyword + " rsl = " + rsl );
        return rsl;
	}
	
	/**
	 * No parameters are sent; this uses WebUtils.get instead of a form post.
	 */
	public static String getCountdown() throws ErrorCodeException {
		String url = "http://service.example/weather/countdown";
		Logger.debug("WeatherApi", "[getCountdown] start url=" + url);
		
		String rsl = "";
		try {
			rsl = WebUtils.get(url);
		} catch (ErrorCodeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("WeatherApi", "getCountdown Exception.");
		}
		Logger.debug("WeatherApi", "[getCountdown] rsl = " + rsl );
        return rsl;
	}
	
	public static String checkUpdate(String version) throws ErrorCodeException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", version);
		// The version string and the fixed os value are the only fields sent.
		params.put("os", "android");
		
		String url = "http://service.example/weather/checkupdate";
		Logger.debug("WeatherApi", "[checkUpdate] start url=" + url);
		
		String rsl = "";
		try {
			rsl = WebUtils.postForm(url, params);
		} catch (ErrorCodeException e) {
			throw e;
		} catch (Exception e) {
			Logger.error("WeatherApi", "checkUpdate Exception.");
		}
		Logger.debug("WeatherApi", "[checkUpdate] end keys = " + version + " rsl = " + rsl );
        return rsl;
	}
}
