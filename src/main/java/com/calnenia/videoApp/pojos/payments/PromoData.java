/*
 * Carries a single discount percentage between Android components by writing and reading one float
 * through a Parcel. An instance made with the empty constructor holds 0 until setDiscountPercent
 * is called.
 */
package com.calnenia.videoApp.pojos.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoData implements Parcelable {
    private float discountPercent;

    public PromoData() {
    }

    protected PromoData(Parcel in) {
        // Reads back the single float that writeToParcel wrote.
        discountPercent=in.readFloat();
    }

    public static final Creator<PromoData> CREATOR = new Creator<PromoData>() {
        @Override
        public PromoData createFromParcel(Parcel in) {
            return new PromoData(in);
        }

        @Override
        public PromoData[] newArray(int size) {
            return new PromoData[size];
        }
    };

    public float getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(float discountPercent) {
        this.discountPercent = discountPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(discountPercent);
    }
}
