/*
 * Holds four optional list-injection settings as nullable wrappers, so a setting that was never
 * set reads as null through the plain getters. Each setting also has a getter that takes a
 * default. When the field is null, that getter stores the default, so later plain getter calls
 * return it too. The nested Builder chains setters on one instance and hands that same instance
 * out from build.
 */
package com.elviza.android.sdk.model;

public class ListInjectorProperties {
	private Integer autoRefreshSeconds;
	private Integer listInjectOffsetCount;
	private Boolean listInjectOffsetIncludeLeading;
	private Boolean listInjectOffsetIncludeTrailing;
	
	public Integer getAutoRefreshSeconds() {
		return autoRefreshSeconds;
	}
	/**
	 * Takes a primitive int, so once the field is set this setter can't reset it to null; the
	 * other three setters work the same way.
	 */
	public void setAutoRefreshSeconds(int autoRefreshSeconds) {
		this.autoRefreshSeconds = autoRefreshSeconds;
	}
	public Integer getListInjectOffsetCount() {
		return listInjectOffsetCount;
	}
	/**
	 * Example: with the count unset, getListInjectOffsetCount(3) returns 3 and assigns it. After
	 * that, getListInjectOffsetCount() returns 3, and a later call with 5 still returns 3.
	 */
	public int getListInjectOffsetCount(int defaultValue) {
		if (listInjectOffsetCount == null) {
			listInjectOffsetCount = defaultValue;
		}
		return listInjectOffsetCount;
	}
	public void setListInjectOffsetCount(int listInjectOffsetCount) {
		this.listInjectOffsetCount = listInjectOffsetCount;
	}
	public Boolean getListInjectOffsetIncludeLeading() {
		return listInjectOffsetIncludeLeading;
	}
	public boolean getListInjectOffsetIncludeLeading(boolean defaultValue) {
		if (listInjectOffsetIncludeLeading == null) {
			listInjectOffsetIncludeLeading = defaultValue;
		}
		return listInjectOffsetIncludeLeading;
	}
	public void setListInjectOffsetIncludeLeading(boolean listInjectOffsetIncludeLeading) {
		this.listInjectOffsetIncludeLeading = listInjectOffsetIncludeLeading;
	}
	public Boolean getListInjectOffsetIncludeTrailing() {
		return listInjectOffsetIncludeTrailing;
	}
	public boolean getListInjectOffsetIncludeTrailing(boolean defaultValue) {
		if (listInjectOffsetIncludeTrailing == null) {
			listInjectOffsetIncludeTrailing = defaultValue;
		}
		return listInjectOffsetIncludeTrailing;
	}
	public void setListInjectOffsetIncludeTrailing(boolean listInjectOffsetIncludeTrailing) {
		this.listInjectOffsetIncludeTrailing = listInjectOffsetIncludeTrailing;
	}
	
	public static class Builder {
		
		/**
		 * Created once per Builder. build returns this object itself, so Builder calls made after
		 * build still change the returned properties.
		 */
		private ListInjectorProperties props;
		
		public Builder() {
			props = new ListInjectorProperties();
		}
		
		public Builder setAutoRefreshSeconds(int autoRefreshSeconds) {
			props.setAutoRefreshSeconds(autoRefreshSeconds);
			return this;
		}
		
		public Builder setListInjectOffsetCount(int listInjectOffsetCount) {
			props.setListInjectOffsetCount(listInjectOffsetCount);
			return this;
		}
		
		public Builder setListInjectOffsetIncludeLeading(boolean listInjectOffsetIncludeLeading) {
			props.setListInjectOffsetIncludeLeading(listInjectOffsetIncludeLeading);
			return this;
		}
		
		public Builder setListInjectOffsetIncludeTrailing(boolean listInjectOffsetIncludeTrailing) {
			props.setListInjectOffsetIncludeTrailing(listInjectOffsetIncludeTrailing);
			return this;
		}
		
		public ListInjectorProperties build() {
			return props;
		}
		
	}
	
}
