/*
 * Picks today's banner from a list of dated items and draws it onto an ImageView. parseBanner
 * turns JSON into items, each a map with "type" and "url" and optional "stime" and "etime".
 * bindView then stores the view so that applyItem and the Picasso callback can draw on it later. A
 * "color" item sets the background color, and a "url" item loads a bitmap asynchronously into the
 * view.
 */
package com.veltetro.istar.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.veltetro.istar.IStarApplication;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IStarCalendarBanner {
	public int version = 1;
	public List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	
	/**
	 * Set only by bindView; applyItem and bitmapCallback both draw on it, so bindView has to run
	 * before either of them.
	 */
	public ImageView imageView;
	
	public void bindView(ImageView view){
		// With no items the view is not even stored.
		if(items.isEmpty()) return;
		
		imageView = view;
		
		// A single item is applied at once, before the date check below.
		if(items.size() == 1){
			applyItem(items.get(0));
		}
		
		// The last item whose time range contains today wins.
		Map<String, String> today = null;
		String nowString = DateUtils.getCurrentDate();
		for(Map<String, String> item : items){
			// Missing bounds default to dates far in the past and far in the future, so an item
			// without stime or etime is open-ended on that side.
			String startTime = "1907-01-01";
			if(item.containsKey("stime")){
				startTime = item.get("stime");
			}
			String endTime = "3000-01-01";
			if(item.containsKey("etime")){
				endTime = item.get("etime");
			}
			// Comparison is lexicographic, which follows date order only for same-width,
			// zero-padded strings in the same format as getCurrentDate.
			if(startTime.compareTo(nowString) > 0) continue;
			// Both ends are inclusive: an item whose etime equals today still matches.
			if(endTime.compareTo(nowString) < 0) continue;
			
			today = item;
		}
		
		if(today != null){
			applyItem(today);
		}
	}
	
	public void applyItem(Map<String, String> item){
		String type = item.get("type");
		String url = item.get("url");
		Logger.debug("IStarCalendarBanner", "setViewByItem type=" + type + " url=" + url);
		Context ctx = IStarApplication.getAppContext();
		// Only "color" and "url" are handled; any other type, including the empty string from a
		// missing key, leaves the view unchanged.
		switch(type){
		case "color":
			imageView.setImageBitmap(null);
			// Here url holds a color string; Color.parseColor throws IllegalArgumentException when
			// it cannot parse it.
			imageView.setBackgroundColor(Color.parseColor(url));
			break;
		case "url":
			Picasso.with(ctx).load(url).into(bitmapCallback);
			break;
		}
	}
	
	/**
	 * onBitmapLoaded shows the loaded bitmap on imageView; the other two callbacks do nothing.
	 */
	private Target bitmapCallback = new Target() {

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Logger.debug("IStarCalendarBanner", "onBitmapLoaded");
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) { }

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) { }
	};
	
	/**
	 * Returns null when the text is not a JSON object or the nested parse fails.
	 */
	public static IStarCalendarBanner parseBanner(String jsonString){
		try {
			return parseBanner(new JSONObject(jsonString));
		} catch (JSONException e) {}
		return null;
	}
	
	public static IStarCalendarBanner parseBanner(JSONObject json){
		Logger.debug("IStarCalendarBanner", "cycle--->parserHoliday");
		if (json != null) {
			IStarCalendarBanner banner = new IStarCalendarBanner();
			try {
				banner.version = json.optInt("version");
				
				JSONArray list = json.optJSONArray("list");
				// Without a "list" array the method returns null, not an empty banner.
				if(list != null){
					int listLen = list.length();
					for(int i=0; i<listLen; i++){
						Map<String, String> atom = new HashMap<String, String>();
						JSONObject item = list.getJSONObject(i);
						atom.put("type", item.optString("type"));
						atom.put("url", item.optString("url"));
						
						String startTime = item.optString("stime");
						// Empty stime and etime values are left out of the map, so bindView falls
						// back to its open-ended defaults.
						if(startTime != null && !"".equals(startTime)){
							atom.put("stime", startTime);
						}
						String endTime = item.optString("etime");
						if(endTime != null && !"".equals(endTime)){
							atom.put("etime", endTime);
						}
						
						banner.items.add(atom);
					}
					return banner;
				}
			} catch (JSONException e) {
			}
		}
		return null;		
	}
	
}
