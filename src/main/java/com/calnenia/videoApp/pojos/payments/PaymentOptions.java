/*
 * Holds the figures and identifiers for one payment as plain fields: amounts, a key, display
 * details, payer contact details and order ids. Callers fill them through setters and read them
 * through getters. It implements Parcelable so an instance can pass between Android components in
 * an Intent or Bundle. writeToParcel writes all fourteen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Those two sequences
 * must stay in step, because adding or moving a field on one side only shifts every later value
 * into the wrong field.
 */
package com.calnenia.videoApp.pojos.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentOptions implements Parcelable {

    /**
     * The four amounts are stored exactly as set and no relation among them is computed or
     * enforced here, so paidAmount is not derived from amount, tax or discount.
     */
    private float amount;
    private float taxAmount;
    private float paidAmount;
    private float discountAmount;
    private String apiKey;
    private String razorpayOrderId;
    private String description;
    private String companyLogoUrl;
    private String companyName;
    private String mobileNumber;
    private String emailId;
    private String userName;
    private String userId;
    private String currentOrderId;
    /**
     * Until the setters run, every float stays 0 and every string stays null.
     */
    public PaymentOptions() {
    }

    /**
     * Mirrors writeToParcel value for value: amount first, razorpayOrderId last. A string that was
     * written as null is read back as null by readString.
     */
    protected PaymentOptions(Parcel in) {
        amount = in.readFloat();
        apiKey=in.readString();
        mobileNumber=in.readString();
        companyName=in.readString();
        discountAmount=in.readFloat();
        description=in.readString();
        emailId=in.readString();
        userName=in.readString();
        userId=in.readString();
        companyLogoUrl=in.readString();
        currentOrderId=in.readString();
        taxAmount=in.readFloat();
        paidAmount=in.readFloat();
        razorpayOrderId=in.readString();

    }

    /**
     * The Parcelable contract finds this field by name when unparcelling, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<PaymentOptions> CREATOR = new Creator<PaymentOptions>() {
        @Override
        public PaymentOptions createFromParcel(Parcel in) {
            return new PaymentOptions(in);
        }

        @Override
        public PaymentOptions[] newArray(int size) {
            return new PaymentOptions[size];
        }
    };

    public float getAmount() {
        return amount;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCurrentOrderId() {
        return currentOrderId;
    }

    public String getDescription() {
        return description;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public String getRazorpayOrderId() {
        return razorpayOrderId;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCurrentOrderId(String currentOrderId) {
        this.currentOrderId = currentOrderId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPaidAmount(float paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setRazorpayOrderId(String razorpayOrderId) {
        this.razorpayOrderId = razorpayOrderId;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads. Floats and strings are
        // interleaved, so a reorder here without the same reorder there misreads every later
        // value.
        dest.writeFloat(amount);
        dest.writeString(apiKey);
        dest.writeString(mobileNumber);
        dest.writeString(companyName);
        dest.writeFloat(discountAmount);
        dest.writeString(description);
        dest.writeString(emailId);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(companyLogoUrl);
        dest.writeString(currentOrderId);
        dest.writeFloat(taxAmount);
        dest.writeFloat(paidAmount);
        dest.writeString(razorpayOrderId);
    }
}
