/*
 * Handles the result of a promo-code cart validation started from a video row tap. On success it
 * opens PaymentActivity with the validated cart and the tapped adapter's context, course and
 * enrolled class.
 */
package com.calnenia.videoApp.adapters;

import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.views.PaymentActivity;

class PaymentValidateCallback implements Payment.OnCartValidateListener {
    final VideoClickListener clickListener;

    PaymentValidateCallback(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Payment cart) {
        PaymentActivity.start(clickListener.adapter.context, cart, clickListener.adapter.course, clickListener.adapter.enrolledClass);
    }

    @Override
    public void onFailure() {

    }
}
