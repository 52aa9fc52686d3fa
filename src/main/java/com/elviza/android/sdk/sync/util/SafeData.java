/*
 * Keeps an auto-refresh period within 15000 to 3600000 ms. For example, 85 becomes 15000 and
 * 7200000 becomes 3600000.
 */
package com.elviza.android.sdk.sync.util;

public final class SafeData {

  private SafeData() {
    // Do nothing
  }

  private static final int AUTO_REFRESH_MAX_MS = 3600 * 1000;
  private static final int AUTO_REFRESH_MIN_MS = 15 * 1000;

  public static int checkAutoRefresh(int autoRefreshMS) {
    if (autoRefreshMS > AUTO_REFRESH_MAX_MS) {
      return AUTO_REFRESH_MAX_MS;
    }

    if (autoRefreshMS < AUTO_REFRESH_MIN_MS) {
      return AUTO_REFRESH_MIN_MS;
    }
    return autoRefreshMS;
  }
}
