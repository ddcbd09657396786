/*
 * Asks at runtime for the microphone or the storage permissions through the TedPermission library
 * and reports the result through a PermissionCallback. Each method first checks the current grant.
 * When the grant is already held, or the device runs below Android 6.0 where permissions are
 * granted at install, onPermissionGranted runs straight away on the calling thread. Otherwise the
 * library shows its request and later calls one of the callback's two methods, so callers must do
 * their follow-up work inside the callback, not after the method returns.
 */
package com.calnenia.videoApp.utills;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.onlinehindiclass.R;

import java.util.List;

public class PermissionUtils {

    public static void requestMicPermission(final Context context, final PermissionCallback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int micPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            boolean granted = micPermission == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                String permissions = "" + context.getString(R.string.mic_permission_message);
            }
            if(!granted) {
                // The return after check stops the fall-through grant at the end of the method
                // from also firing while the request is still pending.
                TedPermission.create()
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                callback.onPermissionGranted();
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                callback.onPermissionDenied();
                            }
                        })
                        .setDeniedMessage(R.string.reject_permission_message_setting)
                        .setPermissions(Manifest.permission.RECORD_AUDIO)
                        .check();
                return;

            }
        }
        callback.onPermissionGranted();
    }

    public static void requestStoragePermission(final Context context, final PermissionCallback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The grant test looks at write access alone; when it is missing, read and write are
            // requested together and one callback answers for both.
            int storagePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean granted = storagePermission == PackageManager.PERMISSION_GRANTED;
            if(!granted) {
                TedPermission.create()
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                callback.onPermissionGranted();
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                callback.onPermissionDenied();
                            }
                        })
                        .setDeniedMessage(R.string.reject_permission_message_setting)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
                return;
            }
        }
        callback.onPermissionGranted();
    }

    /**
     * Implemented by callers; each request path ends in a call to exactly one of these two
     * methods.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
