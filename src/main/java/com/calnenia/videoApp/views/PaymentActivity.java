/*
 * Runs a Razorpay checkout for a cart prepared elsewhere and reports a successful payment to the
 * app's server. start packs the Payment, Course and EnrolledClass into an intent. onCreate shows
 * the first cart item's title, price and promo discount, then opens checkout at once; the pay
 * button can reopen it. Razorpay answers through onPaymentSuccess or onPaymentError. Success sends
 * the payment ids and signature to the server, then reloads course details and opens the batch
 * screen, while failures at any stage return to MainCategoryActivity.
 */
package com.calnenia.videoApp.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.onlinehindiclass.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.calnenia.videoApp.pojos.DataListener;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;
import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.pojos.payments.PaymentOptions;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;

import java.util.List;

import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class PaymentActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    private Context context = this;
    /**
     * Extra names shared by start and onCreate; if one side changes without the other,
     * getParcelableExtra returns null.
     */
    private static String paymentKey = "KEY_PAYMENT", courseKey = "KEY_COURSE", enrolledKey = "KEY_ENROLED";
    private TextView courseNameView, priceView, promoCodeView;
    private Button payButton;
    /**
     * Set from the intent in onCreate and read by startPayment for the checkout options and by
     * onPaymentSuccess for the current order id.
     */
    Payment payment;
    /**
     * Its admission status is set to true after the server accepts the payment, and it is then
     * used to fetch the course details.
     */
    EnrolledClass enrolledClass;

    public static void start(Context context, Payment payment, Course course, EnrolledClass enrolledClass) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(paymentKey, payment);
        intent.putExtra(courseKey, course);
        intent.putExtra(enrolledKey, enrolledClass);
        context.startActivity(intent);
    }

    /**
     * Builds the checkout JSON from PaymentOptions and opens Razorpay over this activity, whose
     * listener methods below receive the result. Any exception while building or opening shows a
     * failure toast and ends the screen.
     */
    public void startPayment() {
        /**
         * Instantiate Checkout
         */
        Checkout.preload(getApplicationContext());
        Checkout checkout = new Checkout();
        checkout.setFullScreenDisable(true);
        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        PaymentOptions options = payment.getPaymentOptions();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "" + options.getCompanyName());
            jsonObject.put("description", "" + options.getDescription());
            jsonObject.put("image", "" + options.getCompanyLogoUrl());
            jsonObject.put("currency", "INR");
            // The amount is passed as text straight from getPaidAmount, in the same unit the cart
            // uses, and order_id ties this checkout to the order id held in PaymentOptions.
            jsonObject.put("amount", "" + options.getPaidAmount());
            jsonObject.put("order_id", "" + options.getRazorpayOrderId());

            JSONObject prefill = new JSONObject();
            prefill.put("name", "" + options.getUserName());
            prefill.put("email", "" + options.getEmailId());
            prefill.put("contact", "" + options.getMobileNumber());

            // Notes attach the app's own current order id and the user's id and name to the
            // checkout request, next to the Razorpay order id.
            JSONObject notes = new JSONObject();
            notes.put("currentOrderId", "" + options.getCurrentOrderId());
            notes.put("userId", "" + options.getUserId());
            notes.put("userName", "" + options.getUserName());

            JSONObject theme = new JSONObject();
            theme.put("color", "#F37254");

            jsonObject.put("notes", notes);
            jsonObject.put("theme", theme);
            jsonObject.put("prefill", prefill);
            MyLog.debug("PAYMENT JSON : " + jsonObject, PaymentActivity.class);
            // Passing this activity makes it the receiver of onPaymentSuccess and onPaymentError
            // through PaymentResultWithDataListener.
            checkout.open(PaymentActivity.this, jsonObject);
        } catch (Exception e) {
            Toast.makeText(PaymentActivity.this, "Payment failed! Try again!", Toast.LENGTH_SHORT).show();
            finish();
            MyLog.printException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideRight(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The layout below reads the payment's cart, so this extra must be present and its cart
        // must hold at least one item, because index 0 is read directly.
        payment = getIntent().getParcelableExtra(paymentKey);
        enrolledClass = getIntent().getParcelableExtra(enrolledKey);

        courseNameView = findViewById(R.id.courseName);
        priceView = findViewById(R.id.price);
        promoCodeView = findViewById(R.id.promoCode);
        payButton = findViewById(R.id.btn_pay);

        // Stored amounts are divided by 100 for display, so a paid amount of 49900 shows as ₹499.0
        // and a discount of 5000 as ₹50.0; only the first cart item is shown.
        promoCodeView.setText("Promo Code :" + payment.getCartModel().getPromoCode() + "\n Discount Amount: ₹" + (((float) payment.getCartModel().getItems().get(0).getDiscountAmount()) / 100f));
        priceView.setText("₹" + (((float) payment.getCartModel().getItems().get(0).getPaidAmount()) / 100f));
        courseNameView.setText("" + payment.getCartModel().getItems().get(0).getTitle());
        // Checkout opens as soon as the screen is built; the button lets the user reopen it after
        // dismissing it.
        startPayment();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
        User.hitUserDetailsApi(context);

    }

    @Override
    public void onPaymentError(int i, String response, PaymentData paymentData) {
        try {
            MyLog.debug("PAYMENT RESPONSE FAILURE : " + response + "Payment failed: " + new Gson().toJson(paymentData) + " ", PaymentActivity.class);
            Toast.makeText(PaymentActivity.this, "Payment failed! Try again!", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            MyLog.printException(e);
        }

    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        try {
            MyLog.debug("PAYMENT RESPONSE SUCCESS : " + razorpayPaymentId + " Payload " + new Gson().toJson(paymentData), PaymentActivity.class);
            Toast.makeText(context, "Payment Successful ", Toast.LENGTH_SHORT).show();
            // The confirmation URL carries the app's order id, Razorpay's payment id, order id and
            // signature, and the stored login token as authCode.
            String url = AppConstants.BASE_URL + "/v1/cart/razorpay-success-payment?currentOrderId=" + payment.getPaymentOptions().getCurrentOrderId() + "&razorpayPaymentId=" + paymentData.getPaymentId() +
                    "&razorpayOrderId=" + paymentData.getOrderId() + "&razorpaySignature=" + paymentData.getSignature() + "&authCode=" + AppPreferences.getInstance(context).getUserLogin().token;
            // A non-cancelable dialog blocks input until one of the nested callbacks dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
          Payment.sendPaymentInfoToServer(context, url, new Payment.OnCartValidateListener() {
                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    MainCategoryActivity.start(context);
                    finish();
                }

                @Override
                public void onSuccess(Payment payment) {
                    Toast.makeText(context, payment.getMessage(), Toast.LENGTH_SHORT).show();
                    enrolledClass.setAdmissionStatus(true);
                    CourseDetails.getCourseDetails(context, enrolledClass, new DataListener() {
                        @Override
                        public void onCourseDetailsReceived(CourseDetails courseDetails) {
                            progressDialog.dismiss();
                            // The cached course is cleared and replaced with the freshly fetched
                            // one, so screens that read getCourseDetails, such as
                            // TeacherDeatailActivity, see the enrolled version.
                            AppPreferences.getInstance(context).clearCourseDetails();
                            AppPreferences.getInstance(context).saveCourseDetails(courseDetails.getData().getCourse());
                            // The true flag tells the batch screen it was opened after a payment.
                            BatchDetailActivity.startWithPayment(context, enrolledClass, true);
                        }

                        @Override
                        public void onEnrolledListReceived(List<EnrolledClass> enrolledClassList) {
                            progressDialog.dismiss();
                            MainCategoryActivity.start(context);
                            finish();
                        }

                        @Override
                        public void onFailed() {
                            progressDialog.dismiss();
                            MainCategoryActivity.start(context);
                            finish();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // If building the URL or starting the request throws, the user goes back to the main
            // category screen and this screen closes.
            MainCategoryActivity.start(context);
            finish();
            MyLog.printException(e);
        }

    }
}
