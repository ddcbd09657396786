/*
 * Carries one course's listing, pricing, enrolment and schedule fields between Android components
 * as a Parcelable, with getters and setters around them. The Parcel constructor and writeToParcel
 * are a matched pair that read and write the same fields in the same order: schedules first, then
 * the scalar strings and numbers, then courseDetails, the five status flags, the two subscription
 * dates and finally isFree. A field added, removed or moved in one must be changed the same way in
 * the other, or every later value is read from the wrong position. CourseDetails.getCourseDetails
 * fills schedules on the Course it receives from the server.
 */
package com.calnenia.videoApp.pojos.details_pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Course implements Parcelable {

    /**
     * Android uses this to rebuild a Course from a Parcel; createFromParcel delegates to the
     * Parcel constructor, so that constructor's read order governs decoding, while newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * The five status flags change only through their setters or a parcel read; nothing in this
     * class derives them from the matching date strings such as courseEndAt or enrollEndAt.
     */
    public boolean isCourseEnd() {
        return isCourseEnd;
    }

    public boolean isCourseExpired() {
        return isCourseExpired;
    }

    public boolean isCourseStarted() {
        return isCourseStarted;
    }

    public boolean isEnrollEnd() {
        return isEnrollEnd;
    }

    public boolean isEnrollStarted() {
        return isEnrollStarted;
    }

    /**
     * Package-private, unlike the other fields, so code in this package can read or set them
     * directly without the accessors; in the parcel they come after courseDetails.
     */
    boolean isEnrollStarted;
    boolean isEnrollEnd;
    boolean isCourseStarted;
    boolean isCourseEnd;
    boolean isCourseExpired;
    /**
     * Subscription dates are kept as opaque strings; no parsing or comparison happens in this
     * class.
     */
    String subscriptionStartAt;
    String subscriptionEndAt;
    /**
     * Written and read as the final byte of the parcel.
     */
    boolean isFree;

    /**
     * Each element is a Teachers entry; the list stays null unless set by setSchedules or read
     * from a parcel, and getCourseDetails replaces it with the reply's top-level schedules list.
     */
    private List<Teachers> schedules;
    private String shortName;
    private String courseUrl;
    private int statusCode;
    private String statusName;
    private int productType;
    private boolean isWithSections;
    private String classTiming;
    private String enrollStartedAt;
    private String enrollEndAt;
    private String courseStartedAt;
    private String courseEndAt;
    private String courseExpiredAt;
    /**
     * Both prices are floats carried with writeFloat and readFloat; nothing here relates
     * discountPrice to coursePrice.
     */
    private float coursePrice;
    private float discountPrice;
    private String discountComment;
    private String courseValidity;
    private String about;
    private String requirements;
    private String studentEnrolled;
    private String displayOrder;
    /**
     * Despite the flag-like name this is a String, parceled with writeString, so callers must
     * compare its text rather than test a boolean.
     */
    private String isLive;
    private String name;
    private String heading;
    private String thumbnailUrl;
    private String metaTitle;
    private String metaKeywords;
    private String metaDescription;
    private String content;
    private String id;
    private String createdAt;
    private String modifiedAt;
    private String createdBy;
    private String modifiedBy;
    /**
     * Starts as an empty string with the no-argument constructor, unlike the other strings which
     * start null; the Parcel constructor overwrites it with whatever was written, which may be
     * null.
     */
    private String courseDetails = "";

    /**
     * Leaves every field at its Java default (null strings and list, zero numbers, false flags)
     * except courseDetails, which is the empty string.
     */
    public Course() {
    }

    /**
     * Decodes in exactly writeToParcel's order; a Parcel stores no field names, so one mismatch
     * shifts every later read. Each boolean comes back from a byte where any non-zero value means
     * true.
     */
    protected Course(Parcel in) {
        // createTypedArrayList builds each element through Teachers.CREATOR and yields null when a
        // null list was written.
        schedules = in.createTypedArrayList(Teachers.CREATOR);
        shortName = in.readString();
        courseUrl = in.readString();
        statusCode = in.readInt();
        statusName = in.readString();
        productType = in.readInt();
        isWithSections = in.readByte() != 0;
        classTiming = in.readString();
        enrollStartedAt = in.readString();
        enrollEndAt = in.readString();
        courseStartedAt = in.readString();
        courseEndAt = in.readString();
        courseExpiredAt = in.readString();
        // The two prices sit between courseExpiredAt and discountComment on both the read and the
        // write side.
        coursePrice = in.readFloat();
        discountPrice = in.readFloat();
        discountComment = in.readString();
        courseValidity = in.readString();
        about = in.readString();
        requirements = in.readString();
        studentEnrolled = in.readString();
        displayOrder = in.readString();
        isLive = in.readString();
        name = in.readString();
        heading = in.readString();
        thumbnailUrl = in.readString();
        metaTitle = in.readString();
        metaKeywords = in.readString();
        metaDescription = in.readString();
        content = in.readString();
        id = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
        createdBy = in.readString();
        modifiedBy = in.readString();
        courseDetails = in.readString();
        // The status flags, the subscription dates and isFree come after courseDetails, in the
        // same order writeToParcel emits them.
        isEnrollStarted = in.readByte()!=0;
        isEnrollEnd = in.readByte()!=0;
        isCourseStarted = in.readByte()!=0;
        isCourseEnd = in.readByte()!=0;
        isCourseExpired = in.readByte()!=0;
        subscriptionStartAt = in.readString();
        subscriptionEndAt = in.readString();
        isFree = in.readByte()!=0;
    }

    public String getAbout() {
        return about;
    }

    public String getClassTiming() {
        return classTiming;
    }

    public String getContent() {
        return content;
    }

    public String getCourseDetails() {
        return courseDetails;
    }

    public String getCourseEndAt() {
        return courseEndAt;
    }

    public String getCourseExpiredAt() {
        return courseExpiredAt;
    }

    public float getCoursePrice() {
        return coursePrice;
    }

    public String getCourseStartedAt() {
        return courseStartedAt;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public String getCourseValidity() {
        return courseValidity;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDiscountComment() {
        return discountComment;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getEnrollEndAt() {
        return enrollEndAt;
    }

    public String getEnrollStartedAt() {
        return enrollStartedAt;
    }

    public String getHeading() {
        return heading;
    }

    public String getId() {
        return id;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public String getMetaKeywords() {
        return metaKeywords;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getName() {
        return name;
    }

    public int getProductType() {
        return productType;
    }

    public String getRequirements() {
        return requirements;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen by this Course and by
     * anything sharing the list, such as CourseDetails.Data once getCourseDetails links them.
     */
    public List<Teachers> getSchedules() {
        return schedules;
    }

    public String getShortName() {
        return shortName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStudentEnrolled() {
        return studentEnrolled;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isWithSections() {
        return isWithSections;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setClassTiming(String classTiming) {
        this.classTiming = classTiming;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseDetails(String courseDetails) {
        this.courseDetails = courseDetails;
    }

    public void setCourseEnd(boolean courseEnd) {
        isCourseEnd = courseEnd;
    }

    public void setCourseEndAt(String courseEndAt) {
        this.courseEndAt = courseEndAt;
    }

    public void setCourseExpired(boolean courseExpired) {
        isCourseExpired = courseExpired;
    }

    public void setCourseExpiredAt(String courseExpiredAt) {
        this.courseExpiredAt = courseExpiredAt;
    }

    public void setCoursePrice(float coursePrice) {
        this.coursePrice = coursePrice;
    }

    public void setCourseStarted(boolean courseStarted) {
        isCourseStarted = courseStarted;
    }

    public void setCourseStartedAt(String courseStartedAt) {
        this.courseStartedAt = courseStartedAt;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setCourseValidity(String courseValidity) {
        this.courseValidity = courseValidity;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDiscountComment(String discountComment) {
        this.discountComment = discountComment;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setEnrollEnd(boolean enrollEnd) {
        isEnrollEnd = enrollEnd;
    }

    public void setEnrollEndAt(String enrollEndAt) {
        this.enrollEndAt = enrollEndAt;
    }

    public void setEnrollStarted(boolean enrollStarted) {
        isEnrollStarted = enrollStarted;
    }

    public void setEnrollStartedAt(String enrollStartedAt) {
        this.enrollStartedAt = enrollStartedAt;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public void setMetaKeywords(String metaKeywords) {
        this.metaKeywords = metaKeywords;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    /**
     * Stores the given reference as is; getCourseDetails passes the Data object's own list here.
     */
    public void setSchedules(List<Teachers> schedules) {
        this.schedules = schedules;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStudentEnrolled(String studentEnrolled) {
        this.studentEnrolled = studentEnrolled;
    }
    public String getSubscriptionStartAt() {
        return subscriptionStartAt;
    }

    public void setSubscriptionStartAt(String subscriptionStartAt) {
        this.subscriptionStartAt = subscriptionStartAt;
    }

    public String getSubscriptionEndAt() {
        return subscriptionEndAt;
    }

    public void setSubscriptionEndAt(String subscriptionEndAt) {
        this.subscriptionEndAt = subscriptionEndAt;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setWithSections(boolean withSections) {
        isWithSections = withSections;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Schedules go first, each written by its own Teachers writeToParcel; a null list is
        // marked so that createTypedArrayList reads it back as null.
        dest.writeTypedList(schedules);
        dest.writeString(shortName);
        dest.writeString(courseUrl);
        dest.writeInt(statusCode);
        dest.writeString(statusName);
        dest.writeInt(productType);
        // A boolean takes one byte, 1 or 0, which the constructor turns back into a boolean with
        // != 0.
        dest.writeByte((byte) (isWithSections ? 1 : 0));
        dest.writeString(classTiming);
        dest.writeString(enrollStartedAt);
        dest.writeString(enrollEndAt);
        dest.writeString(courseStartedAt);
        dest.writeString(courseEndAt);
        dest.writeString(courseExpiredAt);
        dest.writeFloat(coursePrice);
        dest.writeFloat(discountPrice);
        dest.writeString(discountComment);
        dest.writeString(courseValidity);
        dest.writeString(about);
        dest.writeString(requirements);
        dest.writeString(studentEnrolled);
        dest.writeString(displayOrder);
        dest.writeString(isLive);
        dest.writeString(name);
        dest.writeString(heading);
        dest.writeString(thumbnailUrl);
        dest.writeString(metaTitle);
        dest.writeString(metaKeywords);
        dest.writeString(metaDescription);
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeString(createdBy);
        dest.writeString(modifiedBy);
        // courseDetails sits between the scalar block and the trailing flags; keep it at this
        // position to match the constructor.
        dest.writeString(courseDetails);
        // The five status flags go in the order isEnrollStarted, isEnrollEnd, isCourseStarted,
        // isCourseEnd, isCourseExpired, matching the reads that follow courseDetails.
        dest.writeByte((byte) (isEnrollStarted?1:0));
        dest.writeByte((byte) (isEnrollEnd?1:0));
        dest.writeByte((byte) (isCourseStarted?1:0));
        dest.writeByte((byte) (isCourseEnd?1:0));
        dest.writeByte((byte) (isCourseExpired?1:0));
        dest.writeString(subscriptionStartAt);
        dest.writeString(subscriptionEndAt);
        // Last value written; a field added after it needs its read added after isFree in the
        // constructor.
        dest.writeByte((byte) (isFree?1:0));
    }
}
