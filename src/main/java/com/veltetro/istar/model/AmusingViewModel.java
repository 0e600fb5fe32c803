/*
 * Pairs a version string with a list of AmusingLineModel lines, and builds a whole instance from
 * JSON text through the static parser, which hands the work to a JsonDeserializer bound to this
 * class.
 */
package com.veltetro.istar.model;

import com.veltetro.istar.util.JsonDeserializer;
import com.veltetro.istar.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AmusingViewModel {
private static final String TAG ="AmusingViewModel";
	
	String version;
	/**
	 * Starts empty, so toString can report a size before any lines have been set.
	 */
	List<AmusingLineModel> lineLst = new ArrayList<AmusingLineModel>();
	
	
	
	public List<AmusingLineModel> getLineLst() {
		return lineLst;
	}
	public void setLineLst(List<AmusingLineModel> lineLst) {
		this.lineLst = lineLst;
	}
	
	@Override
	public String toString() {
		return "AmusingViewModel{lineLst size=" + lineLst.size() + ", version='"
				+ version + "'}";
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}


	/**
	 * Returns null when parsing throws IOException; the failure is printed and logged rather than
	 * passed on, so callers must check the result for null.
	 */
	public static AmusingViewModel parser(String json) {
		AmusingViewModel model = null;

		try {

            JsonDeserializer<AmusingViewModel> deserializer = new JsonDeserializer<>(AmusingViewModel.class);
            model = deserializer.parse(json);

			Logger.debug(TAG, " objectMapper---> model size=" + model);
		} catch (IOException e) {
            e.printStackTrace();
			Logger.debug(TAG, " objectMapper---> IOException=" + e.getMessage());
		}
		return model;
	}
}
