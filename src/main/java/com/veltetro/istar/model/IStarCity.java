/*
 * Serializable bean for one city holding an ID, a name and a label, each set and read through its
 * own accessor. Being Serializable, it can be written with Java serialization, and toString prints
 * all three fields for logging.
 */
package com.veltetro.istar.model;

import java.io.Serializable;

public class IStarCity implements Serializable {

	private String cityID;
	private String name;
	private String label;

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "IStarCity{cityID='" + cityID + "', name='" + name + "', label='" + label + "'}";
	}
}
