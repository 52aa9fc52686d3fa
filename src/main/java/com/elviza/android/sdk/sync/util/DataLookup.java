/*
 * Works out an auto-refresh period in milliseconds for an ad. It tries sources in a fixed order,
 * and the first one that is neither null nor zero wins. The local value comes first, read from a
 * model property or an injector setting in seconds. The placement's refresh rate comes next, also
 * in seconds, then the model's stored value in milliseconds, and last a built-in default. The
 * three-argument overloads fall back to the two-argument ones when no placement is given, which
 * skips the placement step. Every int overload passes its result through
 * SafeData.checkAutoRefresh.
 */
package com.elviza.android.sdk.sync.util;

import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.InjectorProperties;
import com.elviza.android.sdk.model.ListInjectorProperties;
import com.elviza.android.sdk.model.domain.AdPlacement;

public final class DataLookup {

  private DataLookup() {
    // Do nothing
  }

  /**
   * The default is in milliseconds and lies below the SafeData minimum, so the int overloads raise
   * it to 15000.
   */
  private static final int DEFAULT_AUTO_REFRESH_MS = 85;

  /**
   * Resolution order is property, then placement, then model value, then default. For example,
   * property "30" gives 30 * 1000 = 30000, which is inside the clamp range and is returned as is.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, AdPlacement placementAd, String propertyKey) {
    // check local
    // check placement
    // check db reserve
    // check default

    if (placementAd == null) {
      // With no placement, the placement step is skipped, not treated as zero.
      return grabAutoRefreshMS(elvizaAdModel, propertyKey);
    }

    int resultMS;

    // local
    String autoRefreshLocalS = elvizaAdModel.getProperty(propertyKey);
    // Only the exact string "0" counts as unset. "00" parses to 0 and is clamped up to 15000. A
    // non-numeric value makes Integer.parseInt throw NumberFormatException.
    if (autoRefreshLocalS != null && !"0".equals(autoRefreshLocalS)) {
      // Property values are seconds. "7200" becomes 7200000, which checkAutoRefresh lowers to
      // 3600000.
      resultMS = Integer.parseInt(autoRefreshLocalS) * 1000;
    } else {
      // placement
      Integer autoRefreshPlacementS = placementAd.getAdRefreshRate();
      // The placement rate is in seconds and is only used when the local value is missing or "0".
      if (autoRefreshPlacementS != null && 0 != autoRefreshPlacementS) {
        resultMS = autoRefreshPlacementS * 1000;
      } else {
        // database
        Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
        if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
          // The model's stored value is already in milliseconds, so it is used without scaling.
          resultMS = autoRefreshReserveMS;
        } else {
          // default
          resultMS = DEFAULT_AUTO_REFRESH_MS;
        }
      }
    }
    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * Same order as the property-key overload, but the local value comes from the injector's seconds
   * setting, where null and 0 both mean unset.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, AdPlacement placementAd, InjectorProperties injectorProperties) {
    // check local
    // check placement
    // check db reserve
    // check default

    if (placementAd == null) {
      return grabAutoRefreshMS(elvizaAdModel, injectorProperties);
    }

    int resultMS;

    // local
    Integer autoRefreshLocal = injectorProperties.getAutoRefreshSeconds();
    if (autoRefreshLocal != null && autoRefreshLocal != 0) {
      resultMS = autoRefreshLocal * 1000;
    } else {
      // placement
      Integer autoRefreshPlacementS = placementAd.getAdRefreshRate();
      if (autoRefreshPlacementS != null && 0 != autoRefreshPlacementS) {
        resultMS = autoRefreshPlacementS * 1000;
      } else {
        // database
        Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
        if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
          resultMS = autoRefreshReserveMS;
        } else {
          // default
          resultMS = DEFAULT_AUTO_REFRESH_MS;
        }
      }
    }
    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * Same order as above, with the local seconds taken from list injector properties.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, AdPlacement placementAd, ListInjectorProperties listProperties) {
    // check local
    // check placement
    // check db reserve
    // check default

    if (placementAd == null) {
      return grabAutoRefreshMS(elvizaAdModel, listProperties);
    }

    int resultMS;

    // local
    Integer autoRefreshLocal = listProperties.getAutoRefreshSeconds();
    if (autoRefreshLocal != null && autoRefreshLocal != 0) {
      resultMS = autoRefreshLocal * 1000;
    } else {
      // placement
      Integer autoRefreshPlacementS = placementAd.getAdRefreshRate();
      if (autoRefreshPlacementS != null && 0 != autoRefreshPlacementS) {
        resultMS = autoRefreshPlacementS * 1000;
      } else {
        // database
        Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
        if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
          resultMS = autoRefreshReserveMS;
        } else {
          // default
          resultMS = DEFAULT_AUTO_REFRESH_MS;
        }
      }
    }

    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * Has no local or placement step: it uses the model's milliseconds if they are set, otherwise
   * the default, then clamps.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel) {
    int resultMS;
    Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
    if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
      resultMS = autoRefreshReserveMS;
    } else {
      // default
      resultMS = DEFAULT_AUTO_REFRESH_MS;
    }
    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * Without a placement the order is injector seconds, then model milliseconds, then default.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, InjectorProperties injectorProperties) {
    int resultMS;

    // local
    Integer autoRefreshLocal = injectorProperties.getAutoRefreshSeconds();
    if (autoRefreshLocal != null && autoRefreshLocal != 0) {
      resultMS = autoRefreshLocal * 1000;
    } else {
      // database
      Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
      if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
        resultMS = autoRefreshReserveMS;
      } else {
        // default
        resultMS = DEFAULT_AUTO_REFRESH_MS;
      }
    }
    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * List-injector variant of the two-step lookup: local seconds, then model milliseconds, then
   * default.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, ListInjectorProperties listProperties) {
    int resultMS;

    // local
    Integer autoRefreshLocal = listProperties.getAutoRefreshSeconds();
    if (autoRefreshLocal != null && autoRefreshLocal != 0) {
      resultMS = autoRefreshLocal * 1000;
    } else {
      // database
      Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
      if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
        resultMS = autoRefreshReserveMS;
      } else {
        // default
        resultMS = DEFAULT_AUTO_REFRESH_MS;
      }
    }
    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * The property value is read as seconds. If it is absent or "0", the model milliseconds are
   * used, then the default.
   */
  public static int grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, String propertyKey) {
    int resultMS;

    // local
    String autoRefreshLocalS = elvizaAdModel.getProperty(propertyKey);
    if (autoRefreshLocalS != null && !"0".equals(autoRefreshLocalS)) {
      resultMS = Integer.parseInt(autoRefreshLocalS) * 1000;
    } else {
      // database
      Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
      if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
        resultMS = autoRefreshReserveMS;
      } else {
        // default
        resultMS = DEFAULT_AUTO_REFRESH_MS;
      }
    }

    return SafeData.checkAutoRefresh(resultMS);
  }

  /**
   * The placement must not be null, since it is read at once. Unlike the int overloads, this
   * returns a long and does not clamp, so the default comes back as 85.
   */
  public static long grabAutoRefreshMS(ElvizaAdModel elvizaAdModel, AdPlacement placementAd) {
    long result;
    Integer autoRefreshPlacementS = placementAd.getAdRefreshRate();
    if (autoRefreshPlacementS != null && 0 != autoRefreshPlacementS) {
      // Multiplying by 1000L does the scaling in long arithmetic, so a placement of 60 gives
      // 60000.
      result = autoRefreshPlacementS * 1000L;
    } else {
      // database
      Integer autoRefreshReserveMS = elvizaAdModel.getPrebidAutoRefreshMS();
      if (autoRefreshReserveMS != null && 0 != autoRefreshReserveMS) {
        result = autoRefreshReserveMS;
      } else {
        // default
        result = DEFAULT_AUTO_REFRESH_MS;
      }
    }
    return result;
  }
}
