/*
 * Models the cart exchanged with the course-purchase API and drives the promo-code and
 * cart-validation requests through Volley. A Payment serves as both request and response: it
 * carries the promo code and CartItem list, while a parsed reply nests the validated cart in its
 * data field alongside success, status and message. The usual path starts at
 * showDialogForFillPromoCode, which either sends a typed code to validatePromoCode or skips
 * straight to validateCartDetails with no code. validatePromoCode shows the server's discount
 * summary and, on confirmation, passes its own cart on to validateCartDetails. Results reach the
 * caller only through OnCartValidateListener.
 */
package com.calnenia.videoApp.pojos.payments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.AppVolleyController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Payment implements Parcelable {

    private boolean showTaxes, success, isRefreshCart , isDiscountApplied;
    private String referralCode, promoCode, message;
    private int discountType, status;
    /**
     * Starts as an empty list, so the builders can call getItems().add on a fresh Payment without
     * creating the list first.
     */
    private List<CartItem> items=new ArrayList<>();
    /**
     * Server replies wrap the validated cart in another Payment under data; validateCartDetails
     * hands this inner object to the listener.
     */
    private Payment data;
    private ReferralData referralData;
    private PromoData promoData;
    PaymentOptions paymentOptions;
    Payment cartModel;

    /**
     * Reads in the same order writeToParcel writes. Nested Payment, ReferralData, PromoData and
     * PaymentOptions objects are rebuilt through their own creators using the given class loaders,
     * and a null written there reads back as null.
     */
    protected Payment(Parcel in) {
        showTaxes = in.readByte() != 0;
        referralCode = in.readString();
        promoCode = in.readString();
        discountType = in.readInt();
        // A null items list written by writeTypedList comes back null here, not as the empty
        // default.
        items = in.createTypedArrayList(CartItem.CREATOR);
        isRefreshCart = in.readByte() != 0;
        isDiscountApplied = in.readByte() != 0;
        data = in.readParcelable(Payment.class.getClassLoader());
        referralData = in.readParcelable(ReferralData.class.getClassLoader());
        promoData = in.readParcelable(PromoData.class.getClassLoader());
        paymentOptions = in.readParcelable(PaymentOptions.class.getClassLoader());
        cartModel = in.readParcelable(Payment.class.getClassLoader());
        status = in.readInt();
        message = in.readString();
        success = in.readByte() != 0;
    }

    public Payment(){

    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    public boolean isShowTaxes() {
        return showTaxes;
    }

    public void setShowTaxes(boolean showTaxes) {
        this.showTaxes = showTaxes;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isDiscountApplied() {
        return isDiscountApplied;
    }

    public void setDiscountApplied(boolean discountApplied) {
        isDiscountApplied = discountApplied;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    public Payment getData() {
        return data;
    }

    public void setData(Payment data) {
        this.data = data;
    }

    public ReferralData getReferralData() {
        return referralData;
    }

    public void setReferralData(ReferralData referralData) {
        this.referralData = referralData;
    }

    public PromoData getPromoData() {
        return promoData;
    }

    public void setPromoData(PromoData promoData) {
        this.promoData = promoData;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(PaymentOptions paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public Payment getCartModel() {
        return cartModel;
    }

    public void setCartModel(Payment cartModel) {
        this.cartModel = cartModel;
    }

    public boolean isRefreshCart() {
        return isRefreshCart;
    }

    public void setRefreshCart(boolean refreshCart) {
        isRefreshCart = refreshCart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the format the parcel constructor reads; keep the two in step
        // when adding fields.
        dest.writeByte((byte) (showTaxes ? 1 : 0));
        dest.writeString(referralCode);
        dest.writeString(promoCode);
        dest.writeInt(discountType);
        dest.writeTypedList(items);
        dest.writeByte((byte) (isRefreshCart ? 1 : 0));
        dest.writeByte((byte) (isDiscountApplied ? 1 : 0));
        dest.writeParcelable(data, flags);
        dest.writeParcelable(referralData, flags);
        dest.writeParcelable(promoData, flags);
        dest.writeParcelable(paymentOptions, flags);
        dest.writeParcelable(cartModel, flags);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    /**
     * onSuccess receives a Payment whose meaning depends on the caller: the full reply from
     * sendPaymentInfoToServer, or the inner data cart from validateCartDetails. onFailure carries
     * no detail; any server message is shown as a toast by the sender where one exists.
     */
    public interface OnCartValidateListener{
        public void onSuccess(Payment model);
        public void onFailure();
    }

    /**
     * Posts to the given URL with no form parameters and parses the reply as a Payment. With no
     * logged-in user it returns before sending anything, and the listener is not called. A reply
     * counts as success only when success is true, data is non-null and status equals 1; every
     * other parsed reply, a JSON error and a network error all end in onFailure.
     */
    public static void sendPaymentInfoToServer(final Context context, String url, final OnCartValidateListener cartValidateListener) {

        if (AppPreferences.getInstance(context).getUserLogin() == null) {
            return;
        }
        MyLog.debug(url, User.class);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respo) {
                        try {
                            MyLog.debug("" + respo, Payment.class);
                            // Gson throws on malformed JSON, which lands in the catch below; a
                            // blank body yields null and takes the plain onFailure branch.
                            Payment model = new Gson().fromJson(respo, Payment.class);
                            if (model != null) {
                                if (model.success) {
                                    // status must be exactly 1 even when success is true; any
                                    // other status shows the server message and fails.
                                    if (model.data != null && model.status == 1) {
                                        cartValidateListener.onSuccess(model);

                                    } else {
                                        cartValidateListener.onFailure();
                                        AppUtils.showLongToast(context, "" + model.message);
                                    }

                                } else {
                                    AppUtils.showLongToast(context, "" + model.message);
                                    cartValidateListener.onFailure();

                                }
                            } else {
                                cartValidateListener.onFailure();

                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing, or by the listener itself, ends
                            // in a generic toast and onFailure; if onSuccess threw, onFailure
                            // follows it.
                            MyLog.printException(e);
                            AppUtils.showLongToast(context, "Something went wrong");
                            cartValidateListener.onFailure();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cartValidateListener.onFailure();
                        MyLog.printVolleyError(error);
                        AppUtils.handleVolleyError(error, context, false);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Each request here identifies the client with this same header and value.
                headers.put("EXM_CLIENT", "android,1.0");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };


        // The timeout starts at 30 seconds, with up to 2 retries and a backoff multiplier of 2.
        // Volley adds the current timeout times the multiplier on each retry, so the attempts wait
        // 30, 90 and 270 seconds.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                2,
                2.0f));

        AppVolleyController.getInstance().addToRequestQueue(myReq, "API_REQUEST_TAG_LOGIN");
    }

    /**
     * Shows a dialog for entering a promo code. Pressing Apply with a blank or whitespace-only
     * entry only marks the field with an error and keeps the dialog open; a non-blank, trimmed
     * code goes to validatePromoCode. The negative button continues without a code by validating a
     * cart built from the course, and Cancel closes the dialog without calling the listener.
     */
    public static void showDialogForFillPromoCode(final Context context, final Course course, final OnCartValidateListener cartValidateListener){
        final View customLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_promo_code, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customLayout);

        final EditText promoEt = customLayout.findViewById(R.id.promo_et);

        Button btnAlertPositive = customLayout.findViewById(R.id.btn_alert_positive);
        Button btnAlertNegative = customLayout.findViewById(R.id.btn_alert_negative);
        Button btnCancel = customLayout.findViewById(R.id.btn_alert_cancel);

        final AlertDialog dialog = builder.create();

        // Back presses and outside taps don't dismiss it, so the user leaves through one of the
        // three buttons.
        dialog.setCancelable(false);

        btnAlertPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promocode = promoEt.getText().toString().trim();
                if (promocode.isEmpty()) {
                    promoEt.setError("Please enter valid Promo Code");
                } else {
                    dialog.dismiss();
                    validatePromoCode(context, promocode, course, cartValidateListener);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAlertNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // An empty promo code and a null cart make validateCartDetails build the
                // single-item cart from course itself.
                validateCartDetails(context, "", null, course, cartValidateListener);
            }
        });

        dialog.show();
    }


    /**
     * Sends the cart to the validate-cart endpoint and reports the inner data cart on success.
     * When cartModel is null, a one-item cart is built from the course, so model must then be
     * non-null. When a cart is passed, as validatePromoCode does, its items are sent as they are
     * and model is unused. Returns without a request or callback if no user is logged in.
     */
    public static void validateCartDetails(final Context context, final String promocode, Payment cartModel, final Course model, final OnCartValidateListener cartValidateListener) {
        final User user = AppPreferences.getInstance(context).getUserLogin();
        if (user == null) {
            return;
        }

        // The built item takes the course price as amount and its discount price as
        // discountAmount, with the given promo code on both the cart and the item.
        if(cartModel==null){
            Payment payment = new Payment();
            payment.setPromoCode(promocode);
            CartItem cartItem = new CartItem();
            cartItem.setId(model.getId());
            cartItem.setDetails(model.getMetaDescription()+"");
            cartItem.setTitle(model.getName());
            cartItem.setAmount(model.getCoursePrice());
            cartItem.setDiscountAmount(model.getDiscountPrice());
            cartItem.setIs_refresh(true);
            cartItem.setPromocode(promocode);
            payment.getItems().add(cartItem);
            cartModel=payment;
        }

        // The promo code goes through encodeQueryValue, so an empty code becomes promocode= with
        // no value; is_refresh is always true here.
        final String url=AppConstants.BASE_URL + "/v1/cart/validate-cart?authCode=" + user.token+"&is_refresh=true&promocode="+encodeQueryValue(promocode);

        // the query carries the auth token, so only the path is logged
        MyLog.debug(url.substring(0, url.indexOf('?')), Payment.class);

        List<CartItem> cartItems = cartModel.getItems();
        // Only the item list is sent, not the surrounding Payment: Gson turns it into a JSON array
        // string, which is parsed into a JSONArray so that getBody can send it and the log can
        // print it.
        String str = new Gson().toJson(cartItems);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.debug("Request Array : " + jsonArray, Payment.class);
        // The progress dialog can't be cancelled by the user; it is dismissed in both the response
        // and error callbacks, so every completed request clears it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        final JSONArray finalJsonArray = jsonArray;
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respo) {
                        try {
                            progressDialog.dismiss();
                            MyLog.debug("Response : " + respo, Payment.class);
                            // Prefixing an empty string turns a null body into the text null,
                            // which Gson parses to null, so it reaches the plain onFailure branch.
                            Payment model = new Gson().fromJson("" + respo, Payment.class);
                            MyLog.debug("Parsed : " + new Gson().toJson(model), Payment.class);
                            if (model != null) {
                                if (model.success) {
                                    if (model.data != null && model.status == 1) {
                                        // Unlike sendPaymentInfoToServer, only the nested data
                                        // cart is passed on, not the whole reply.
                                        cartValidateListener.onSuccess(model.data);

                                    } else {
                                        cartValidateListener.onFailure();
                                        AppUtils.showLongToast(context, "" + model.message);
                                    }

                                } else {
                                    AppUtils.showLongToast(context, "" + model.message);
                                    cartValidateListener.onFailure();

                                }
                            } else {
                                cartValidateListener.onFailure();

                            }
                        } catch (Exception e) {
                            MyLog.printException(e);
                            AppUtils.showLongToast(context, "Something went wrong");
                            cartValidateListener.onFailure();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        cartValidateListener.onFailure();
                        MyLog.printVolleyError(error);
                        AppUtils.handleVolleyError(error, context, false);
                    }
                }) {
            @Override
            public byte[] getBody() {
                return (finalJsonArray + "").getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("EXM_CLIENT", "android,1.0");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("authCode", user.token + "");
                return params;
            }

        };


        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                2,
                2.0f));

        AppVolleyController.getInstance().addToRequestQueue(myReq, "API_REQUEST_TAG_LOGIN");
    }






    /**
     * Encodes a query value as UTF-8, so SAVE 10% becomes SAVE+10%25; a null value becomes the
     * text null through String.valueOf. UTF-8 is supported on every Java platform, so the checked
     * exception is rethrown unchecked rather than declared.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the apply-coupon endpoint what the trimmed code gives for a one-item cart built from
     * the course, then shows the result for confirmation; promocode and model must be non-null. A
     * successful reply shows the summary dialog without calling the listener. Confirming passes
     * the same cart to validateCartDetails, whose result reaches the listener, while the negative
     * button just closes the dialog. Failed replies call onFailure directly.
     */
    public static void validatePromoCode(final Context context, final String promocode, final Course model, final OnCartValidateListener cartValidateListener) {
        final User user = AppPreferences.getInstance(context).getUserLogin();
        if (user == null) {
            return;
        }

        final String code=promocode.trim();

        // payment is final because the confirm button's click handler reuses it; the cart later
        // sent to validate-cart is the same one sent here, with the trimmed code on both the cart
        // and its item.
        final Payment payment = new Payment();
        payment.setPromoCode(code);
        CartItem cartItem = new CartItem();
        cartItem.setId(model.getId());
        cartItem.setDetails(model.getMetaDescription()+"");
        cartItem.setTitle(model.getName());
        cartItem.setAmount(model.getCoursePrice());
        cartItem.setDiscountAmount(model.getDiscountPrice());
        cartItem.setIs_refresh(true);
        cartItem.setPromocode(code);
        payment.getItems().add(cartItem);

        final String url=AppConstants.BASE_URL + "/v1/cart/apply-coupon?promocode="+encodeQueryValue(code)+"&authCode=" + user.token;

        // the query carries the auth token, so only the path is logged
        MyLog.debug(url.substring(0, url.indexOf('?')), Payment.class);

        List<CartItem> cartItems = payment.getItems();
        String str = new Gson().toJson(cartItems);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.debug("Request Array : " + jsonArray, Payment.class);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait validating Promo Code");
        progressDialog.show();

        final JSONArray finalJsonArray = jsonArray;
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respo) {
                        progressDialog.dismiss();


                        // The summary dialog is built before the reply is parsed, and shown only
                        // on the success path below; on failure it is never displayed.
                        final View customLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.dialog_promo_code_response, null);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(customLayout);

                        final TextView summaryText = customLayout.findViewById(R.id.promo_et);

                        Button btnAlertPositive = customLayout.findViewById(R.id.btn_alert_positive);
                        Button btnAlertNegative = customLayout.findViewById(R.id.btn_alert_negative);


                        final AlertDialog dialog = builder.create();

                        dialog.setCancelable(false);

                        btnAlertPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Passes the trimmed code and this request's cart, so
                                // validateCartDetails does not rebuild the item from the course.
                                validateCartDetails(context, code,payment, model, cartValidateListener);
                            }
                        });


                        btnAlertNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });


                        try {
                            MyLog.debug("Response : " + respo, Payment.class);
                            Payment model = new Gson().fromJson("" + respo, Payment.class);
                            if (model != null) {
                                if (model.success) {
                                    if (model.data != null && model.status == 1) {
                                        dialog.show();
                                        // Reads only the first item of the returned cart, matching
                                        // the single item sent. Amounts are divided by 100 for
                                        // display: a discountAmount of 10000 and a paidAmount of
                                        // 39900 show as 100.0 and 399.0.
                                        summaryText.setText("PromoCode : " + model.data.promoCode + "\nDiscount Amount :₹" + model.data.getItems().get(0).getDiscountAmount() / 100f + "\nPaid Amount :₹" + model.data.getItems().get(0).getPaidAmount() / 100f);
                                    } else {
                                        cartValidateListener.onFailure();
                                        AppUtils.showLongToast(context, "" + model.message);
                                    }

                                } else {
                                    AppUtils.showLongToast(context, "" + model.message);
                                    cartValidateListener.onFailure();

                                }
                            } else {
                                AppUtils.showLongToast(context, "" + model.message);
                                cartValidateListener.onFailure();

                            }
                        } catch (Exception e) {
                            MyLog.printException(e);
                            AppUtils.showLongToast(context, "Something went wrong");
                            cartValidateListener.onFailure();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        cartValidateListener.onFailure();
                        MyLog.printVolleyError(error);
                        AppUtils.handleVolleyError(error, context, false);
                    }
                }) {
            @Override
            public byte[] getBody() {
                return (finalJsonArray + "").getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("EXM_CLIENT", "android,1.0");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("authCode", user.token + "");
                return params;
            }

        };


        // Same retry policy as the other requests: up to three attempts, waiting 30, 90 and then
        // 270 seconds.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                2,
                2.0f));

        AppVolleyController.getInstance().addToRequestQueue(myReq, "API_REQUEST_TAG_LOGIN");
    }
}
