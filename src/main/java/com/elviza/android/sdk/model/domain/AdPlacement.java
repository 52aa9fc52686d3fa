/*
 * Describes one named ad placement: a tag, a list of AdSize values built from width and height,
 * and a refresh rate that may be null. copy makes a placement under a new name with the same
 * settings.
 */
package com.elviza.android.sdk.model.domain;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class AdPlacement {
	private final String name;
	private String tag;
	private ArrayList<AdSize> sizes = new ArrayList<>();
	private Integer adRefreshRate;
	
	public AdPlacement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
	public void addSize(int width, int height) {
		sizes.add(new AdSize(width, height));
	}
	
	public List<AdSize> getSizes() {
		return sizes;
	}
	
	public void setAdRefreshRate(Integer adRefreshRate) {
		this.adRefreshRate = adRefreshRate;
	}
	
	public Integer getAdRefreshRate() {
		return adRefreshRate;
	}

	public AdPlacement copy(String name) {
		AdPlacement copy = new AdPlacement(name);
		copy.tag = tag;
		// The list is shared, not copied, so addSize on either placement changes both.
		copy.sizes = sizes;
		copy.adRefreshRate = adRefreshRate;
		
		return copy;
	}
}
