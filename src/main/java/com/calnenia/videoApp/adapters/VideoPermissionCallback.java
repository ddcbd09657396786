/*
 * Continues a tap on an available video once storage permission is granted. A device safety check
 * then decides between refusing playback and opening the video.
 */
package com.calnenia.videoApp.adapters;

import androidx.appcompat.app.AppCompatActivity;

import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.PermissionUtils;
import com.calnenia.videoApp.views.security.DeviceSafety;

class VideoPermissionCallback implements PermissionUtils.PermissionCallback {
    final VideoClickListener clickListener;

    VideoPermissionCallback(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        // Refuse playback and close the app on devices that fail the safety check
        if (DeviceSafety.isDeviceUnsafe(clickListener.adapter.context)) {
            // After the toast, the context is cast to AppCompatActivity, and finishAndRemoveTask
            // ends the activity and removes its task.
            AppUtils.showShortToast("Enable to play video on your device", clickListener.adapter.context);
            ((AppCompatActivity) clickListener.adapter.context).finishAndRemoveTask();
        } else {
            // The video is given the course id, and the user-details request is started before the
            // video opens.
            clickListener.video.setCourseId(clickListener.adapter.course.getId());
            User.hitUserDetailsApi(clickListener.adapter.context);
            AppUtils.openVideo(clickListener.adapter.context, clickListener.video);
        }
    }

    @Override
    public void onPermissionDenied() {

    }
}
