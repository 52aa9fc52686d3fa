package com.elviza.android.sdk.model.info;

public class DeviceModel {

  private GeoModel geoModel;

  public DeviceModel() {
    // Each DeviceModel creates its own GeoModel once and keeps it.
    geoModel = new GeoModel();
  }

  public GeoModel getGeoModel() { return geoModel; }
}
