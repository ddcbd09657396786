/*
 * Pairs a user id with a discount percentage and flattens both into a Parcel so the pair can
 * travel in an Intent or Bundle. The long is written first and the float second, and the Parcel
 * constructor reads them back in that same order.
 */
package com.calnenia.videoApp.pojos.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class ReferralData implements Parcelable {
    /**
     * Both fields are package-private, so other classes in this package can read or change them
     * without going through the accessors.
     */
    long userId;
    float discountPercent;

    public ReferralData() {
    }

    protected ReferralData(Parcel in) {
        userId = in.readLong();
        discountPercent=in.readFloat();
    }

    public static final Creator<ReferralData> CREATOR = new Creator<ReferralData>() {
        @Override
        public ReferralData createFromParcel(Parcel in) {
            return new ReferralData(in);
        }

        @Override
        public ReferralData[] newArray(int size) {
            return new ReferralData[size];
        }
    };

    public float getDiscountPercent() {
        return discountPercent;
    }

    public long getUserId() {
        return userId;
    }

    public void setDiscountPercent(float discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeFloat(discountPercent);
    }
}
