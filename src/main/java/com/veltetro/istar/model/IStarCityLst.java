/*
 * Serializable holder for a list of IStarCity entries and an int status; toString reports the list
 * size, not its contents.
 */
package com.veltetro.istar.model;

import java.io.Serializable;
import java.util.List;

public class IStarCityLst implements Serializable{
	
	private List<IStarCity> citys;
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<IStarCity> getCitys() {
		return citys;
	}

	public void setCitys(List<IStarCity> citys) {
		this.citys = citys;
	}

	@Override
	public String toString() {
		return "IStarCityLst{citys="+ citys.size() +", status='" + status + "'}";
	}
	

}
