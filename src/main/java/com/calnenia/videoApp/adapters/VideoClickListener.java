/*
 * Handles a tap on a video row, reading the context, course and enrolled class from
 * VideoDetailsAdapter. An available video goes through a storage-permission request to
 * VideoPermissionCallback. For an unavailable video, the enrollment state decides between a toast
 * and the promo-code payment dialog.
 */
package com.calnenia.videoApp.adapters;

import android.view.View;

import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.PermissionUtils;

class VideoClickListener implements View.OnClickListener {
    final VideoDetailsAdapter adapter;
    final Video video;

    VideoClickListener(VideoDetailsAdapter adapter, Video video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View v) {

             // Availability is checked first, then admission. An admitted user tapping an
             // unavailable video only gets "Video Not Active!".
             if (video.isAvaiable()) {
                PermissionUtils.requestStoragePermission(adapter.context, new VideoPermissionCallback(this));
            } else {
                if (!adapter.enrolledClass.isAdmissionStatus()) {
                    // Example: started=true and ended=false opens the payment dialog. Any
                    // ended=true falls through to the expired toast, whatever the started flag is.
                    if (!adapter.enrolledClass.isEnrollStarted() && !adapter.enrolledClass.isEnrollEnd()) {
                        AppUtils.showLongToast(adapter.context, "Enrollment Started at : " + adapter.enrolledClass.getEnrollStartedAt());
                    } else if (!adapter.enrolledClass.isEnrollEnd()) {
                        Payment.showDialogForFillPromoCode(adapter.context, adapter.course, new PaymentValidateCallback(this));
                    } else {
                        AppUtils.showLongToast(adapter.context, "Enrollment Expired at : " + adapter.enrolledClass.getEnrollEndAt());
                    }
                } else {
                    AppUtils.showShortToast("Video Not Active!", adapter.context);
                }
            }
    }


}
