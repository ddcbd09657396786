// Stand-in for Razorpay's PaymentResultWithDataListener: how Checkout reports to the activity.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData data);

    void onPaymentError(int code, String response, PaymentData data);
}
