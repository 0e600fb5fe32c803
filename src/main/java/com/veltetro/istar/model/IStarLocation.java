/*
 * Serializable location record: province, city and district default to empty strings, while
 * latitude, longitude and bcLocation start null. isComplete and getLocationKey read only the three
 * name fields.
 */
package com.veltetro.istar.model;

import java.io.Serializable;

public class IStarLocation implements Serializable{
	
	public String province = "";
	public String city = "";
	public String district = "";
	public String latitude;
	public String longitude;
	public String bcLocation;
	

	/**
	 * Only the empty string counts as missing, so a null province or city set through a setter
	 * passes the check; district is never required.
	 */
	public boolean isComplete(){
		return !"".equals(province) && !"".equals(city);
	}
	
	/**
	 * Joins the three names with underscores; with province "A", city "B" and no district the key
	 * is "A_B_".
	 */
	public String getLocationKey(){
		return province + "_" + city + "_" + district;
	}
	
	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	public String getBcLocation() {
		return bcLocation;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setBcLocation(String bcLocation) {
		this.bcLocation = bcLocation;
	}
	

	@Override
	public String toString() {
		return "IStarLocation{province='" + province + "', city='" + city + "', dist='" + district
				+ "', mLocationLa='" + latitude + "', mLocationLo='" + longitude
				+ "', mLocationBc='" + bcLocation + "'}";
	}
	

}
