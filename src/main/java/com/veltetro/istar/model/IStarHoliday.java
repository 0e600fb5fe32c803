/*
 * Holds one year's special days: holidays come from JSON array "a", workdays from "b", the year
 * from "y", plus a version. The string overload of parseHoliday parses the text and delegates to
 * the JSONObject overload, which fills the lists through fillList.
 */
package com.veltetro.istar.model;

import com.veltetro.istar.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	 * Returns null for a null object or when reading an array element throws; a missing array
	 * leaves its list empty, and a missing "version" or "y" reads as 0 from optInt.
	 */
	public static IStarHoliday parseHoliday(JSONObject json){
		Logger.debug("holiday", "cycle--->parserHoliday");
		if (json != null) {
			IStarHoliday holiday = new IStarHoliday();
			try {
				JSONArray holidayArray = json.optJSONArray("a");
				holiday.version = json.optInt("version");
				holiday.year = json.optInt("y");
				if(holidayArray != null){
					fillList(holiday.holidays, holidayArray);
				}
				JSONArray workdayArray = json.optJSONArray("b");
				if(workdayArray != null){
					fillList(holiday.workdays, workdayArray);
				}
				return holiday;
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public static IStarHoliday parseHoliday(String jsonString){
		try {
			return parseHoliday(new JSONObject(jsonString));
		} catch (JSONException e) {}
		return null;
	}
	
	/**
	 * Appends to lst rather than replacing it, so calling it twice with the same array duplicates
	 * entries; a null array adds nothing.
	 */
	public static void fillList(List<String> lst, JSONArray array) throws JSONException{
		if(array != null){
			int len = array.length();
			for(int i=0; i<len; i++){
				lst.add(array.getString(i));
			}
		}
	}
	
	@Override
	public String toString() {
		return "IStarHoliday{year="+ year +", a size="+ holidays.size() +", b size="+ workdays.size() +"}";
	}

}
