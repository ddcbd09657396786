/*
 * Takes a new user from a course's Buy Now button, through the promo-code dialog, into
 * PaymentActivity and the answers it gets back. The test checks the prices shown, the toasts, and
 * whether the backend's /v1/users/me records a subscription. On the dialog, the positive button
 * sends a promo code and the negative button goes straight to payment. openCourse and
 * followPayment start activities from intents, the payment one passed through a Parcel as it would
 * be between activities. awaitDialog polls ShadowDialog until a dialog with the confirm button is
 * showing.
 */
package com.calnenia.videoApp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.payments.PaymentOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onlinehindiclass.R;
import com.razorpay.PaymentData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PaymentActivityTest extends AppTest {

    @Test
    public void promoCodeIsPricedAndCheckoutComesBackUnpaid() {
        storeNewUserLogin();
        // The code is priced on the server before any payment starts.
        enterPromoCode(openCourse("c-grammar"), "WELCOME10");
        Dialog priced = awaitDialog();
        // Discount and paid amount add up to 599.0 (149.9 + 449.1), the course's full price.
        assertEquals("PromoCode : WELCOME10\nDiscount Amount :₹149.9\nPaid Amount :₹449.1",
                ((TextView) priced.findViewById(R.id.promo_et)).getText().toString());
        // Confirming the priced dialog goes on to the payment screen.
        priced.findViewById(R.id.btn_alert_positive).performClick();

        PaymentActivity pay = followPayment();
        // The payment screen carries the discounted amount, not the full price.
        assertEquals("₹449.1", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        // The activity finishes by itself, and its toast shows the result was treated as a failed
        // payment.
        idleUntil(pay::isFinishing);
        assertEquals("Payment failed! Try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredPromoCodeIsRefusedWithServerMessage() {
        storeNewUserLogin();
        enterPromoCode(openCourse("c-grammar"), "SUMMER20");
        // The toast is the server's own message for this code.
        idleUntil(() -> "This promo code has expired".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started after a refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paidAnswerRecordsPaymentAndAdmitsUser() throws Exception {
        User user = storeNewUserLogin();
        openCourse("c-grammar").findViewById(R.id.buyNowBtn).performClick();
        // The negative button skips the promo code and goes straight to payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_negative).performClick();
        PaymentActivity pay = followPayment();
        // The order the activity created; its order id is the one a matching answer must carry.
        PaymentOptions order = pay.payment.getPaymentOptions();

        // The success callback is called directly, with an answer whose order id matches that
        // order.
        pay.onPaymentSuccess("pay_42", new PaymentData(order.getRazorpayOrderId(), "pay_42", "signature_42"));
        Activity admitted = followNextActivity();
        assertTrue(admitted instanceof BatchDetailActivity);
        // The validity area is visible only once the course is subscribed.
        assertEquals(View.VISIBLE, admitted.findViewById(R.id.validityLayout).getVisibility());
        // The server's own record now holds a subscription to this course.
        assertTrue(me(user).getAsJsonArray("courseSubscriptions").toString().contains("\"courseId\":\"c-grammar\""));
    }

    @Test
    public void paidAnswerNotMatchingOrderIsRefusedAndUserStaysOut() throws Exception {
        User user = storeNewUserLogin();
        openCourse("c-grammar").findViewById(R.id.buyNowBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_negative).performClick();
        PaymentActivity pay = followPayment();

        // The order id here differs from the one the activity created.
        pay.onPaymentSuccess("pay_43", new PaymentData("order_other", "pay_43", "signature_43"));
        // A refused answer sends the user back home.
        assertTrue(followNextActivity() instanceof MainCategoryActivity);
        assertEquals("Payment details do not match the order", ShadowToast.getTextOfLatestToast());
        // The server recorded no subscription.
        assertEquals(0, me(user).getAsJsonArray("courseSubscriptions").size());
    }

    /** Opens the course's page as the course list does: its details fetched and saved, its list item passed on. */
    private Activity openCourse(String id) {
        // The course goes in as the "enrolledClass" extra, the same key the course list uses.
        return open(new Intent(app, BatchDetailActivity.class).putExtra("enrolledClass", fetchCourse(id)));
    }

    private static void enterPromoCode(Activity course, String code) {
        course.findViewById(R.id.buyNowBtn).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.promo_et)).setText(code);
        promo.findViewById(R.id.btn_alert_positive).performClick();
    }

    private static Dialog awaitDialog() {
        // A one-element array holds the dialog, because a lambda cannot assign a local variable.
        Dialog[] dialog = new Dialog[1];
        // The dialog must be showing and have the positive button in its layout.
        idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()).isShowing() && dialog[0].findViewById(R.id.btn_alert_positive) != null);
        return dialog[0];
    }

    /** Opens the payment screen the app started, its extras parcelled as they are between activities. */
    private PaymentActivity followPayment() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back gives the activity copies of the extras, such
        // as the payment options, rebuilt from the parcel rather than the test's own objects.
        next[0].writeToParcel(parcel, 0);
        // The position is rewound to 0 so reading starts at the first byte written.
        parcel.setDataPosition(0);
        return (PaymentActivity) open(Intent.CREATOR.createFromParcel(parcel));
    }

    private static JsonObject me(User user) throws Exception {
        // The user's token goes in as authCode, and try-with-resources closes the stream.
        try (InputStream in = new URL(server.getBaseUrl() + "/v1/users/me?authCode=" + user.token).openStream()) {
            // The profile sits under the reply's "data" key.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
