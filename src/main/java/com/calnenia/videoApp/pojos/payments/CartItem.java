/*
 * Holds one cart line for the payment flow: an item's id, title, details, links, price, tax and
 * discount figures, and promo state. Payment fills these through the setters, turns lists of them
 * into JSON with Gson as the request body, reads them back from server JSON, and passes them
 * between Android components through the Parcelable methods. The parcel constructor and
 * writeToParcel must read and write the fields in the same order, field for field.
 */
package com.calnenia.videoApp.pojos.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class CartItem implements Parcelable {

    /**
     * The URL and promocode strings start empty rather than null; Gson uses the no-argument
     * constructor, so a server reply that omits these fields keeps the empty strings.
     */
    private String id, details,title, productUrl="", thumbnailUrl="",promocode="";
    /**
     * Payment's promo summary divides discountAmount and paidAmount by 100 before showing them
     * with a rupee sign, so a paidAmount of 49900 appears as 499.0.
     */
    private float taxPercent, paidAmount, productTax, amount, taxAmount, discountAmount;
    /**
     * type defaults to 1 for items built in code or parsed from JSON that omits it; the parcel
     * constructor overwrites it with whatever was written.
     */
    private int taxAppliedType, type=1;
    /**
     * is_refresh starts true, and Payment sets it true again on each item it builds; both booleans
     * travel in a parcel as a single byte, 1 or 0.
     */
    private boolean isPromoApplied, is_refresh=true;


    public CartItem(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so adding or moving a field on one side without the other shifts every later value.
     */
    protected CartItem(Parcel in) {
        productTax = in.readFloat();
        amount = in.readFloat();
        isPromoApplied = in.readByte() != 0;
        discountAmount = in.readFloat();
        title = in.readString();
        type = in.readInt();
        taxAppliedType = in.readInt();
        taxPercent = in.readFloat();
        details = in.readString();
        id = in.readString();
        taxAmount = in.readFloat();
        productUrl = in.readString();
        paidAmount = in.readFloat();
        thumbnailUrl = in.readString();
        promocode = in.readString();
        is_refresh = in.readByte() != 0;
    }

    /**
     * Lets createTypedArrayList in Payment rebuild the items list element by element.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public float getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(float taxPercent) {
        this.taxPercent = taxPercent;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(float paidAmount) {
        this.paidAmount = paidAmount;
    }

    public float getProductTax() {
        return productTax;
    }

    public void setProductTax(float productTax) {
        this.productTax = productTax;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getTaxAppliedType() {
        return taxAppliedType;
    }

    public void setTaxAppliedType(int taxAppliedType) {
        this.taxAppliedType = taxAppliedType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPromoApplied() {
        return isPromoApplied;
    }

    public void setPromoApplied(boolean promoApplied) {
        isPromoApplied = promoApplied;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public boolean isIs_refresh() {
        return is_refresh;
    }

    public void setIs_refresh(boolean is_refresh) {
        this.is_refresh = is_refresh;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the parcel constructor: floats, the promo byte, strings and
        // ints interleaved exactly as they are read back there.
        dest.writeFloat(productTax);
        dest.writeFloat(amount);
        dest.writeByte((byte) (isPromoApplied ? 1 : 0));
        dest.writeFloat(discountAmount);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(taxAppliedType);
        dest.writeFloat(taxPercent);
        dest.writeString(details);
        dest.writeString(id);
        dest.writeFloat(taxAmount);
        dest.writeString(productUrl);
        dest.writeFloat(paidAmount);
        dest.writeString(thumbnailUrl);
        dest.writeString(promocode);
        dest.writeByte((byte) (is_refresh ? 1 : 0));
    }
}
