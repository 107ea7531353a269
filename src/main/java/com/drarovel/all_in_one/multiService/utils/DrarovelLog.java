/*
 * Static pass-throughs to android.util.Log at error and info level, keeping the caller's tag.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.util.Log;

public class DrarovelLog {
    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }
}
