package com.elviza.android.sdk.model.info;

import android.location.Location;

/**
 * The device's last known location, filled by TargetingModel and read by every ad request.
 */
public class GeoModel {

  /**
   * This is volatile so that a location set on one thread is seen by the threads that read it.
   */
  private volatile Location location;
  private double latitude;
  private double longitude;
  private int type;
  private String country;
  private String city;

  public Location getLocation() { return location; }

  public void setLocation(Location location) { this.location = location; }

  /**
   * The three values are set together. Unlike location, they are not volatile.
   */
  public void setCoordinates(double latitude, double longitude, int type) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.type = type;
  }

  public void setCountry(String country) { this.country = country; }

  public void setCity(String city) { this.city = city; }
}
