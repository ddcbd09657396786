/*
 * Static logging hooks called by the network callbacks with a message and caller class, or with a
 * throwable or Volley error.
 */
package com.calnenia.videoApp.pojos;

import com.android.volley.VolleyError;

public class MyLog {

    private static String LOG_TAG = "Videos";

    public static void debug(String message, Class className) {
    }

    public static void error(String message, Class className) {
    }

    public static void printException(Throwable e) {
    }

    public static void printVolleyError(VolleyError e) {
    }

}
