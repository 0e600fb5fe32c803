package com.veltetro.istar.model;

import com.veltetro.istar.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holidays come from key a and workdays from key b, for year y. Entries are kept as the strings
 * given.
 */
public class IStarHoliday {
	public int version;
	public int year;
	public List<String> holidays = new ArrayList<String>();
	public List<String> workdays = new ArrayList<String>();
	
	public int getVersion() {
		return version;
	}

	public int getYear() {
		return year;
	}

	public List<String> getHolidays() {
		return holidays;
	}
	
	public List<String> getWorkdays() {
		return workdays;
	}

	/**
	 * Returns null for null input or a JSONException while reading entries. A missing a or b
	 * leaves that list empty.
	 */
	public static IStarHoliday parseHoliday(JSONObject json){
		Logger.debug("holiday", "cycle--->parserHoliday");
		if (json != null) {
			IStarHoliday m = new IStarHoliday();
			try {
				JSONArray jsonA = json.optJSONArray("a");
				m.version = json.optInt("version");
				m.year = json.optInt("y");
				if(jsonA != null){
					fillList(m.holidays, jsonA);
				}
				JSONArray jsonB = json.optJSONArray("b");
				if(jsonB != null){
					fillList(m.workdays, jsonB);
				}
				return m;
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	/**
	 * Malformed JSON text yields null.
	 */
	public static IStarHoliday parseHoliday(String jsonString){
		try {
			return parseHoliday(new JSONObject(jsonString));
		} catch (JSONException e) {}
		return null;
	}
	
	/**
	 * Appends to lst without clearing it; a null array adds nothing.
	 */
	public static void fillList(List<String> lst, JSONArray jsonA) throws JSONException{
		if(jsonA != null){
			int len = jsonA.length();
			for(int i=0; i<len; i++){
				lst.add(jsonA.getString(i));
			}
		}
	}
	
	@Override
	public String toString() {
		return "IStarHoliday{year="+ year +", a size="+ holidays.size() +", b size="+ workdays.size() +"}";
	}

}
