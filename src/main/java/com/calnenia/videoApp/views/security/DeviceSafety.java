package com.calnenia.videoApp.views.security;

import android.content.Context;

import java.io.File;

/**
 * Course videos are not played on a rooted device: one that carries an su binary or a superuser
 * app at the usual Android paths. Every check below is that one test under the name its caller
 * uses.
 */
public class DeviceSafety {
    private static final String[] ROOT_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    public static boolean isDeviceUnsafe(Context context) {
        return isRooted();
    }

    public static boolean isEnvironmentUnsafe(Context context) {
        return isRooted();
    }

    public static boolean isPlaybackBlocked(Context context) {
        return isRooted();
    }

    public static boolean isPlaybackRestricted(Context context) {
        return isRooted();
    }

    public static boolean isPlaybackUnsupported(Context context) {
        return isRooted();
    }

    private static boolean isRooted() {
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
