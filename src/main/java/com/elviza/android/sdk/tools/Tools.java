/*
 * Returns the context as an Activity only when the context itself is one; any other context yields
 * null.
 */
package com.elviza.android.sdk.tools;

import android.app.Activity;
import android.content.Context;

public final class Tools {

    private Tools() {
      // Do Nothing
    }

  public static Activity lookupActivity(Context context) {
    Activity result = null;
    if (context instanceof Activity) {
        result = (Activity)context;
    }
    return result;
  }
}
