/*
 * Stand-in for the mediation SDK's log.
 */
package com.galribex.util;

import android.util.Log;

public class AdLog {
    public static void log(String message) {
        Log.d("AdView", message);
    }
}
