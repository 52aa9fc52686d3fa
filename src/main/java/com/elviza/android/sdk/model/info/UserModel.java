/*
 * Holds a GeoModel, created once when the object is built.
 */
package com.elviza.android.sdk.model.info;

public class UserModel {

  private GeoModel geoModel;

  // Construction
  public UserModel() {
    geoModel = new GeoModel();
  }

  public GeoModel getGeoModel() { return geoModel; }
}
