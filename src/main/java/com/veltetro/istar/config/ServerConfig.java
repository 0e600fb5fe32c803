/*
 * Keeps the server-delivered configuration (holiday calendar per year, calendar banner, amusing
 * view model, first-screen URL and ad switch) in DataManager and in cache files. The load methods
 * read cached JSON and put the parsed models into DataManager. loadHolidays and loadAmusing can
 * also ask the server for data. Every request goes through requestConfig, whose asynchronous
 * result arrives in onResult and is handed to applyConfig. applyConfig stores each section,
 * rewrites the cache paths the load methods read, and broadcasts holiday updates. scheduleRefresh
 * posts a delayed message whose handler sends the current year and the versions of the models
 * already held.
 */
package com.veltetro.istar.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltetro.istar.IStarApplication;
import com.veltetro.istar.ads.AdManager;
import com.veltetro.istar.exception.ErrorCodeException;
import com.veltetro.istar.model.AmusingViewModel;
import com.veltetro.istar.model.IStarCalendarBanner;
import com.veltetro.istar.model.IStarHoliday;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.service.web.WebAsyncTask;
import com.veltetro.istar.service.web.WebCallable;
import com.veltetro.istar.support.ImageLoader;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;
import com.veltetro.istar.util.WebUtils;
import com.veltetro.istar.weather.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig implements ResultCallback {
	/**
	 * app's context.
	 */
	private Context context;

	private static ServerConfig instance;

	public DataManager dataManager;

	/**
	 * The no-argument Handler constructor uses the current thread's looper, so this handler runs
	 * on the thread that first calls getInstance; only message 1 is handled.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Logger.info("init", "start refresh config");
				int year = DateUtils.getCurrentYear();
				Map<String, String> params = new HashMap<String, String>();
				params.put("y", String.valueOf(year));

				// With no holiday for the current year, v02 is left out entirely, while a missing
				// banner or amusing model still sends "1" for v03 or v04.
				IStarHoliday holiday = getCurrentHoliday();
				if (holiday != null) {
					params.put("v02", String.valueOf(holiday.getVersion()));
				}

				IStarCalendarBanner banner = dataManager.getCalendarBanner();
				params.put("v03", banner != null ? String.valueOf(banner.version)
						: "1");

				AmusingViewModel amusing = dataManager.getViewModel();
				params.put("v04", amusing != null ? amusing.getVersion() : "1");

				params.put("first", "10");
				params.put("ad", "10");

				requestConfig(params);
				break;
			}
		}
	};

	private ServerConfig() {
		dataManager = DataManager.getInstance();
	}

	public static ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	/**
	 * Only applyConfig's first and ad sections and openFirstUrl read this context; until it is
	 * set, those sections are skipped.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 加载节假日数据
	 */
	public void loadHolidays(int year, boolean sendBroad) {
		Logger.info("init", "get holidays year=" + year + " send="
				+ sendBroad);

		// applyConfig writes to the same prefix plus year, so a holiday saved from the server for
		// year N is read back here for year N.
		String jsonStr = FileUtils.readFile("/config_cache_holiday" + String.valueOf(year));

		// An empty read means there is no cache for that year, and only then is the server asked.
		// The reply comes later through onResult, where applyConfig broadcasts whether or not
		// sendBroad was true.
		if ("".equals(jsonStr)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("y", String.valueOf(year));
			requestConfig(params);
		} else {
			// If the cached text fails to parse, nothing is stored, no request is made and nothing
			// is broadcast.
			IStarHoliday holiday = IStarHoliday.parseHoliday(jsonStr);
			if (holiday != null) {
				Logger.debug("IServerConfig",
						"holiday is from file " + holiday.toString());
				dataManager.putHoliday(holiday);

				if (sendBroad) {
					Intent intent = new Intent(
							"broad_cast_holiday");
					intent.putExtra("year", holiday.getYear());
					IStarApplication.getAppContext().sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 加载本地缓存的amusing配置，并请求服务器更新
	 */
	public void loadAmusing() {
		Logger.info("IServerConfig", "get-amusing");

		String jsonStr = FileUtils.readFile("/istar-file/config_cache_amusing");
		// The version stays "1" when there is no cache or it fails to parse; unlike loadHolidays,
		// the server is asked in every case.
		String version = "1";
	
		if (!"".equals(jsonStr)) {
			AmusingViewModel model = AmusingViewModel.parser(jsonStr);
			
			if (model != null) {
				dataManager.setViewModel(model);
				version = model.getVersion();
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("v04", version);
		requestConfig(params);
	}

	public IStarHoliday getCurrentHoliday() {
		int year = DateUtils.getCurrentYear();
		return dataManager.getHoliday(year);
	}

	/**
	 * 发送刷新配置数据的延时消息
	 */
	public void scheduleRefresh() {
		// Messages are not deduplicated, so two calls within five seconds queue two refreshes,
		// each of which calls requestConfig.
		refreshHandler.sendEmptyMessageDelayed(1, 5 * 1000);
	}

	/**
	 * 加载本地缓存的Banner
	 */
	public void loadCalendarBanner() {
		/*
		 * 查看本地配置
		 */
		String jsonStr = FileUtils
				.readFile("/istar-file/config_cache_calendar_banner");

		if (!"".equals(jsonStr)) {
			IStarCalendarBanner banner = IStarCalendarBanner
					.parseBanner(jsonStr);
			if (banner != null) {
				dataManager.setCalendarBanner(banner);
			}
		}
	}

	public void requestConfig(final Map<String, String> params) {
		Logger.info("init", "async task");
		/*
		 * 请求接口获取配置数据
		 */
		WebAsyncTask asyncTask = new WebAsyncTask(new WebCallable() {
			@Override
			public Object getResult() throws ErrorCodeException {
				String url = "http://service.example/config";
				Logger.debug("IServerConfig", "config--->start url=" + url);

				String response = "";
				// ErrorCodeException propagates to WebAsyncTask; any other failure is logged and
				// the empty string is returned, which applyConfig ignores if it is passed on.
				try {
					response = WebUtils.postForm(url, params);
				} catch (ErrorCodeException e) {
					throw e;
				} catch (Exception e) {
					Logger.error("IServerConfig",
							"config Exception." + e.getMessage());
				}
				Logger.debug("IServerConfig", "config--->params = "
						+ String.valueOf(params) + " rsl = " + response);
				return response;
			}
		}, this, 0);

		asyncTask.execute(new ApiRequest[] {});
	}

	@Override
	public void onResult(int step, int stateCode, int requestCode,
			Object result, String tag) {

		Logger.debug("IServerConfig", "cycle--->onCallBack step=" + step
				+ " stateCode=" + stateCode + "  requestCode=" + requestCode
				+ "  tag=" + tag);
		// Only step 3 with stateCode 200 is applied; every other combination is only logged.
		switch (step) {
		case 3:
			if (200 == stateCode) {
				// String.valueOf turns a null result into the text "null", which is not empty, so
				// parsing then fails with a JSONException that applyConfig logs.
				String configResponse = String.valueOf(result);
				Logger.debug("IServerConfig", "cycle--->onCallBack config");
				applyConfig(configResponse);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 应用从服务器获得的配置数据
	 * 
	 * @param response
	 */
	public void applyConfig(String response) {
		if (TextUtils.isEmpty(response)) {
			Logger.debug("IServerConfig", "config is null");
			return;
		}

		JSONObject json;
		// A JSONException in any section stops the sections after it, but models already stored
		// and files already queued for saving stay.
		try {
			json = new JSONObject(response);

			if (json != null) {
				/*
				 * 处理节假日数据
				 */
				if (json.has("holidays")) {
					JSONObject holidaysJson = json.getJSONObject("holidays");
					IStarHoliday holiday = IStarHoliday
							.parseHoliday(holidaysJson);
					if (holiday == null) {
						return;
					}
					Logger.debug("IServerConfig",
							"holiday is " + holiday.toString());

					// The holiday is stored, broadcast with its own year so listeners can tell
					// which year changed, and then cached under the per-year path that
					// loadHolidays reads.
					dataManager.putHoliday(holiday);

					Intent intent = new Intent(
							"broad_cast_holiday");
					intent.putExtra("year", holiday.getYear());
					IStarApplication.getAppContext().sendBroadcast(intent);

					FileUtils.saveInBackground("/config_cache_holiday"
							+ String.valueOf(holiday.getYear()), holidaysJson.toString());
				}

				/*
				 * 处理banner信息
				 */
				if (json.has("calendar_banner")) {
					JSONObject bannerJson = json.getJSONObject("calendar_banner");
					IStarCalendarBanner banner = IStarCalendarBanner.parseBanner(bannerJson);
					if (banner == null) {
						return;
					}

					dataManager.setCalendarBanner(banner);

					// This is the same path loadCalendarBanner reads at startup.
					FileUtils.saveInBackground("/istar-file/config_cache_calendar_banner",
							bannerJson.toString());
				}

				/*
				 * 处理amusing数据
				 */
				if (json.has("amusing")) {
					String amusingJson = json.getString("amusing");
					Logger.debug("IServerConfig", "amusing--->" + amusingJson);

					AmusingViewModel model = AmusingViewModel
							.parser(amusingJson);
					// An unparsable value keeps the model and the cache already held.
					if (model != null) {
						dataManager.setViewModel(model);

						FileUtils.saveInBackground("/istar-file/config_cache_amusing",
								amusingJson);
					}
				}

				if (json.has("first")) {
					JSONObject firstJson = json.getJSONObject("first");
					
					if (firstJson.has("url") && context != null) {
						String firstUrl = firstJson.optString("url");
						Logger.debug("IServerConfig", "first--->url=" + firstUrl);
						
						openFirstUrl(firstUrl );
					}
					
				}

				if (json.has("ad") && context != null) {
					JSONObject adJson = json.getJSONObject("ad");
					
					// A missing or unconvertible isShow turns ads off; the value is both pushed to
					// AdManager and saved under "ad-show".
					boolean isShow = adJson.optBoolean("isShow", false);
					AdManager.getInstance().setShowAd(isShow);
					PreferenceUtils.saveBoolean(context, "ad-show", isShow);				
				}

			}

		} catch (JSONException e) {
			Logger.debug("IServerConfig", "json error :" + e.getMessage());
		}
	}
	
	/**
	 * Empty URLs are ignored; otherwise the URL is saved with PreferenceUtils.setLoadingFirst and
	 * then preloaded by a new ImageLoader.
	 */
	private void openFirstUrl(String url){
		if (!TextUtils.isEmpty(url)) {
			PreferenceUtils.setLoadingFirst(context, url);
			new ImageLoader().preload(url);
		}
	}
}
