// Stand-in for Razorpay's Checkout. No billing service can be had, so it answers unpaid: open()
// reports onPaymentError to the activity that opened it (which listens for the result), on the
// main looper.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int NOT_PAID = 0;

    public static void preload(Context context) {
    }

    public void setFullScreenDisable(boolean disable) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentData data = new PaymentData(options.optString("order_id", null), null, null);
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultWithDataListener) activity)
                .onPaymentError(NOT_PAID, "Payment not completed: no billing service", data));
    }
}
