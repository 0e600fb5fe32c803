/*
 * Holds one line as an ordered list of AmusingBlockModel entries plus an int mode, with plain
 * accessors and a toString for logging.
 */
package com.veltetro.istar.model;

import java.util.ArrayList;
import java.util.List;

public class AmusingLineModel {
	
	
	/**
	 * Starts empty rather than null; setLst swaps in the caller's list reference.
	 */
	private List<AmusingBlockModel> lst = new ArrayList<AmusingBlockModel>();
	private int mode;

	public List<AmusingBlockModel> getLst() {
		return lst;
	}

	public void setLst(List<AmusingBlockModel> lst) {
		this.lst = lst;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		return "AmusingLineModel{lst=" + lst + ", mode=" + mode + "}";
	}
	
	
	
}
