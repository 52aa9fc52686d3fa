/*
 * Callbacks FsDataLoader uses to deliver parsed fsdata or report an unusable URL.
 */
package com.elviza.android.sdk.model.data;

import com.google.gson.JsonObject;

public interface FsDataInterestListener {

	public void updateFsData(JsonObject fsdata);
	
	public void malformedFsdataUrl(String url);
}
