/*
 * Wraps android.util.Log with one fallback tag. A caller's tag is used only when Log.isLoggable
 * accepts it for the level; otherwise the d, i, w and e methods still write the message under
 * BASE_TAG, while v drops it. The FS-suffixed methods forward to the plain ones only while the
 * static fsActive flag is set, and that flag starts false.
 */
package com.elviza.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * Simple utility class for logging standardization.
 */
public class LogUtil {
    /**
     * Static, so one setFsActive call changes the FS-suffixed output for every caller in the
     * process.
     */
    private static boolean fsActive = false;
    private static final String BASE_TAG = "FS-Mobile";

    private LogUtil() {
        // This class is not meant to be instantiated.
    }

    /**
     * Generates a standardized TAG value suitable as a seed for passing to
     * one of the various logging methods.
     *
     * @param callerTag String of OPTIONAL additional identifying label/info.
     *
     * @return String TAG with provided callerTag appended, if not empty.
     */
    public static String getTagWithBase(String callerTag) {
        StringBuilder callerTagToUse = new StringBuilder(BASE_TAG);
        // A null or empty callerTag returns BASE_TAG alone.
        if (TextUtils.isEmpty(callerTag) == false) {
            callerTagToUse.append("-")
                    .append(callerTag);
        }
        // Protect against throwing an IllegalArgumentException
        if (callerTagToUse.length() > 23) {
            // A long tag keeps its first 22 characters, so "FS-Mobile-ListAdapterHolder" (27
            // characters) becomes "FS-Mobile-ListAdapterH"; a tag of exactly 23 passes unchanged.
            return callerTagToUse.substring(0, 22);
        }
        return callerTagToUse.toString();
    }

    public static void v(String msg) {
        v(BASE_TAG, msg);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable t) {
        // Unlike d, i, w and e, verbose output is dropped when the tag is not loggable. An empty
        // tag is checked against BASE_TAG instead.
        // Protect against throwing an IllegalArgumentException
        try {
            if (TextUtils.isEmpty(tag)) {
                if (Log.isLoggable(BASE_TAG, Log.VERBOSE)) {
                    Log.v(BASE_TAG, msg, t);
                }
            } else if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, msg, t);
            }
        } catch (IllegalArgumentException e) {
            // For verbose, a tag that is too long means the message itself is never written; only
            // this error line is.
            Log.e(BASE_TAG, "Tried to log a message with tag length >23: " + tag);
        }
    }

    public static void d(String msg) {
        d(BASE_TAG, msg);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    /**
     * A tag that is not loggable at DEBUG reroutes the message to BASE_TAG instead of suppressing
     * it.
     */
    public static void d(String tag, String msg, Throwable t) {
        // Protect against throwing an IllegalArgumentException
        try {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, msg, t);
                // Returning here keeps the BASE_TAG fallback below from writing the same message a
                // second time.
                return;
            }
        } catch (IllegalArgumentException e) {
            // After a rejected tag, two lines appear: this error, then the message under BASE_TAG.
            Log.e(BASE_TAG, "Tried to log a message with tag length >23: " + tag);
        }
        Log.d(BASE_TAG, msg, t);
    }

    public static void i(String msg) {
        i(BASE_TAG, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    /**
     * Same fallback as d, checked at INFO level.
     */
    public static void i(String tag, String msg, Throwable t) {
        // Protect against throwing an IllegalArgumentException
        try {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, msg, t);
                return;
            }
        } catch (IllegalArgumentException e) {
            Log.e(BASE_TAG, "Tried to log a message with tag length >23: " + tag);
        }
        Log.i(BASE_TAG, msg, t);
    }

    public static void w(String msg) {
        w(BASE_TAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    /**
     * Same fallback as d, checked at WARN level.
     */
    public static void w(String tag, String msg, Throwable t) {
        // Protect against throwing an IllegalArgumentException
        try {
            if (Log.isLoggable(tag, Log.WARN)) {
                Log.w(tag, msg, t);
                return;
            }
        } catch (IllegalArgumentException e) {
            Log.e(BASE_TAG, "Tried to log a message with tag length >23: " + tag);
        }
        Log.w(BASE_TAG, msg, t);
    }

    public static void e(String msg) {
        e(BASE_TAG, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * With a rejected tag at this level, both lines are errors: the tag-length notice, then the
     * message under BASE_TAG.
     */
    public static void e(String tag, String msg, Throwable t) {
        // Protect against throwing an IllegalArgumentException
        try {
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, msg, t);
                return;
            }
        } catch (IllegalArgumentException e) {
            Log.e(BASE_TAG, "Tried to log a message with tag length >23: " + tag);
        }
        Log.e(BASE_TAG, msg, t);
    }

    /**
     * Silent until setFsActive(true); when active, the call behaves like d, including the BASE_TAG
     * fallback.
     */
    public static void dFS(String msg) {
        if (fsActive) {
            d(msg);
        }
    }

    public static void dFS(String tag, String msg) {
        if (fsActive) {
            d(tag, msg);
        }
    }

    public static void dFS(String tag, String msg, Throwable t) {
        if (fsActive) {
            d(tag, msg, t);
        }
    }

    /**
     * ElvizaAdListener.onAdLoaded logs through iFS, so its load line appears only while fsActive
     * is set.
     */
    public static void iFS(String msg) {
        if (fsActive) {
            i(msg);
        }
    }

    public static void iFS(String tag, String msg) {
        if (fsActive) {
            i(tag, msg);
        }
    }

    public static void iFS(String tag, String msg, Throwable t) {
        if (fsActive) {
            i(tag, msg, t);
        }
    }

    public static void wFS(String msg) {
        if (fsActive) {
            w(msg);
        }
    }

    public static void wFS(String tag, String msg) {
        if (fsActive) {
            w(tag, msg);
        }
    }

    public static void wFS(String tag, String msg, Throwable t) {
        if (fsActive) {
            w(tag, msg, t);
        }
    }

    public static void eFS(String msg) {
        if (fsActive) {
            e(msg);
        }
    }

    public static void eFS(String tag, String msg) {
        if (fsActive) {
            e(tag, msg);
        }
    }

    public static void eFS(String tag, String msg, Throwable t) {
        if (fsActive) {
            e(tag, msg, t);
        }
    }

    /**
     * Affects only the FS-suffixed methods; v, d, i, w and e log whatever the flag's value.
     */
    public static void setFsActive(boolean active) {
        fsActive = active;
    }
}
