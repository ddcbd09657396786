/*
 * Models both the enrolled-courses API response and each enrolled course: a response carries
 * success, message, androidAppVersion and a nested data object whose items list holds the courses
 * as EnrolledClass objects. getEnrolledClass reads the stored login, sends the request through
 * Retrofit with a skip value and hands the list to DataListener.onEnrolledListReceived when the
 * call completes. Failures and non-success replies are reported as an empty list with a toast. The
 * accessors are plain field reads and writes, and the Parcel constructor and writeToParcel share
 * one field order, which differs from the declaration order.
 */
package com.calnenia.videoApp.pojos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.utills.ApiService;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.RetrofitClient;
import com.calnenia.videoApp.views.BatchDetailActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class EnrolledClass implements Parcelable {
    /**
     * Required by Parcelable; createTypedArrayList in the Parcel constructor uses it to rebuild
     * items.
     */
    public static final Creator<EnrolledClass> CREATOR = new Creator<EnrolledClass>() {
        @Override
        public EnrolledClass createFromParcel(Parcel in) {
            return new EnrolledClass(in);
        }

        @Override
        public EnrolledClass[] newArray(int size) {
            return new EnrolledClass[size];
        }
    };
    /**
     * Nested response object holding the course list in its items; package-private, unlike the
     * other fields.
     */
    EnrolledClass data;
    /**
     * Top-level response field, copied to BatchDetailActivity and passed to the version check in
     * getEnrolledClass.
     */
    private String androidAppVersion;

    private boolean success;
    private String message;
    /**
     * Read by getEnrolledClass only from the nested data object.
     */
    private List<EnrolledClass> items;
    private String shortName;
    private String courseUrl;
    private String statusName;
    private int productType;
    private boolean isWithSections;
    private String classTiming;
    /**
     * Dates are kept as the server's strings; nothing here parses them.
     */
    private String enrollStartedAt;
    private String enrollEndAt;
    private String subscriptionStartAt;
    private String subscriptionEndAt;
    private String courseEndAt;
    /**
     * Prices are floats and stay 0.0, the Java default, when not set.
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
     * String lists round-trip through writeStringList and createStringArrayList; a null list comes
     * back null.
     */
    private List<String> tags;
    private boolean isLive;
    private List<String> metas;
    private String name;
    private String heading;
    private String thumbnailUrl;
    private String metaTitle;
    private String metaKeywords;
    private String metaDescription;
    private String content;
    private String id;
    private String courseId;
    private String createdAt;
    private String modifiedAt;
    private String createdBy;
    private String modifiedBy;
    private boolean admissionStatus;
    /**
     * Status flags come as booleans from the server; nothing in this class derives them from the
     * date strings.
     */
    private boolean isEnrollStarted;
    private boolean isEnrollEnd;
    private boolean isCourseStarted;
    private boolean isCourseEnd;
    private boolean isCourseExpired;
    private boolean isFree;
    private String courseStartedAt;
    private String courseExpiredAt;
    /**
     * The only field typed as a separate model, Course, which must itself be Parcelable for
     * readParcelable and writeParcelable.
     */
    private Course courseDetail;

    public EnrolledClass() {
    }

    /**
     * Reads in the order writeToParcel writes, not in declaration order; a new field must go at
     * the same position in both methods or every later value is misread.
     */
    protected EnrolledClass(Parcel in) {
        shortName = in.readString();
        courseUrl = in.readString();
        statusName = in.readString();
        productType = in.readInt();
        // Booleans are single bytes, any non-zero byte reading as true.
        isWithSections = in.readByte() != 0;
        classTiming = in.readString();
        enrollStartedAt = in.readString();
        enrollEndAt = in.readString();
        subscriptionStartAt = in.readString();
        subscriptionEndAt = in.readString();
        courseEndAt = in.readString();
        coursePrice = in.readFloat();
        discountPrice = in.readFloat();
        discountComment = in.readString();
        courseValidity = in.readString();
        about = in.readString();
        requirements = in.readString();
        studentEnrolled = in.readString();
        displayOrder = in.readString();
        tags = in.createStringArrayList();
        isLive = in.readByte() != 0;
        metas = in.createStringArrayList();
        name = in.readString();
        heading = in.readString();
        thumbnailUrl = in.readString();
        metaTitle = in.readString();
        metaKeywords = in.readString();
        metaDescription = in.readString();
        content = in.readString();
        id = in.readString();
        courseId = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
        createdBy = in.readString();
        modifiedBy = in.readString();
        admissionStatus = in.readByte() != 0;
        isEnrollStarted = in.readByte() != 0;
        isEnrollEnd = in.readByte() != 0;
        isCourseStarted = in.readByte() != 0;
        isCourseEnd = in.readByte() != 0;
        isCourseExpired = in.readByte() != 0;
        isFree = in.readByte() != 0;
        // Recursive read: the nested data object is unparcelled with its own fields and items
        // before the rest of this one.
        data = in.readParcelable(EnrolledClass.class.getClassLoader());
        items = in.createTypedArrayList(EnrolledClass.CREATOR);
        message = in.readString();
        success = in.readByte() != 0;
        androidAppVersion = in.readString();
        courseStartedAt = in.readString();
        courseExpiredAt = in.readString();
        // courseDetail is read last, matching its last write, using Course's class loader.
        courseDetail = in.readParcelable(Course.class.getClassLoader());
    }

    /**
     * Expects a stored login, since user.token is read before the request is built; skip is sent
     * as its decimal string, e.g. 20 becomes "20".
     */
    public static void getEnrolledClass(final Context context, int skip, final DataListener dataListener) {
        User user = AppPreferences.getInstance(context).getUserLogin();
        RetrofitClient.buildRetrofit(context).create(ApiService.class).getEnrolledCourses(user.token, "" + skip, AppUtils.getAppVersion(context)).enqueue(new Callback<EnrolledClass>() {


            @Override
            public void onResponse(Call<EnrolledClass> call, Response<EnrolledClass> response) {
                try {
                    // The response code goes to AppUtils before the body is examined, whether or
                    // not a body is present.
                    AppUtils.handleResponseCode(response.code(), context, false);
                    MyLog.debug("Response :" + new Gson().toJson(response.body()), EnrolledClass.class);
                    EnrolledClass ec = response.body();
                    MyLog.debug("" + new Gson().toJson(ec), EnrolledClass.class);
                    if (ec != null) {
                        // Stored in a static field of BatchDetailActivity, shared beyond this
                        // callback, then passed to checkAppVersion.
                        BatchDetailActivity.pendingNoticeText = ec.androidAppVersion;
                        AppUtils.checkAppVersion(context, ec.androidAppVersion);

                        // The list is delivered only when success is true and data is present.
                        if (ec.isSuccess() && ec.getData() != null) {
                            if (ec.getData() != null) {
                                // Unlike the other paths, items is passed as parsed, so the
                                // listener gets null if the nested data has no items.
                                dataListener.onEnrolledListReceived(ec.getData().items);
                            } else {
                                dataListener.onEnrolledListReceived(new ArrayList<EnrolledClass>());
                            }

                        } else {
                            // A non-success reply or one without data shows the server message and
                            // reports an empty list.
                            AppUtils.showLongToast(context, ec.getMessage());
                            dataListener.onEnrolledListReceived(new ArrayList<EnrolledClass>());
                        }
                    } else {
                        // A null body, e.g. on a non-2xx response where Retrofit leaves body null,
                        // reports an empty list without a toast.
                        dataListener.onEnrolledListReceived(new ArrayList<EnrolledClass>());
                    }
                } catch (Exception e) {
                    MyLog.printException(e);
                    AppUtils.showLongToast(context, "Something went wrong");
                    dataListener.onEnrolledListReceived(new ArrayList<EnrolledClass>());
                }
            }

            // Transport or conversion failures reach the listener the same way as empty results;
            // DataListener.onFailed is not called here.
            @Override
            public void onFailure(Call<EnrolledClass> call, Throwable t) {
                dataListener.onEnrolledListReceived(new ArrayList<EnrolledClass>());
                MyLog.printException(t);
                AppUtils.showLongToast(context, "Getting Courses failed!Try later");
            }
        });
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accessors below read or write fields directly, with no copying or checks; list getters
     * return the instance's own lists.
     */
    public String getAbout() {
        return about;
    }

    public String getAndroidAppVersion() {
        return androidAppVersion;
    }

    public String getClassTiming() {
        return classTiming;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null unless parsed from the response, unparcelled or set through setCourseDetail.
     */
    public Course getCourseDetail() {
        return courseDetail;
    }

    /**
     * Replaces the attached Course; the new value is parcelled last in writeToParcel.
     */
    public void setCourseDetail(Course courseDetail) {
        this.courseDetail = courseDetail;
    }

    public String getCourseEndAt() {
        return courseEndAt;
    }

    public String getCourseExpiredAt() {
        return courseExpiredAt;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * 0.0 when the response omits the price.
     */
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

    /**
     * Nested response object; getEnrolledClass reads its items as the course list.
     */
    public EnrolledClass getData() {
        return data;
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

    /**
     * Filled on the nested data object of a response; getEnrolledClass does not read the top-level
     * items.
     */
    public List<EnrolledClass> getItems() {
        return items;
    }

    /**
     * Server message, toasted by getEnrolledClass when success is false or data is missing.
     */
    public String getMessage() {
        return message;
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

    public List<String> getMetas() {
        return metas;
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

    /**
     * Raw integer from the server; this class attaches no meaning to its values.
     */
    public int getProductType() {
        return productType;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStudentEnrolled() {
        return studentEnrolled;
    }

    public String getSubscriptionEndAt() {
        return subscriptionEndAt;
    }

    public String getSubscriptionStartAt() {
        return subscriptionStartAt;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Boolean getters use the is prefix; fields that already start with is keep their name, e.g.
     * isCourseEnd().
     */
    public boolean isAdmissionStatus() {
        return admissionStatus;
    }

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

    public void setFree(boolean b) {
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Top-level success flag; getEnrolledClass also requires data to be present before delivering
     * items.
     */
    public boolean isSuccess() {
        return success;
    }

    public boolean isWithSections() {
        return isWithSections;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAdmissionStatus(boolean admissionStatus) {
        this.admissionStatus = admissionStatus;
    }

    public void setAndroidAppVersion(String androidAppVersion) {
        this.androidAppVersion = androidAppVersion;
    }

    public void setClassTiming(String classTiming) {
        this.classTiming = classTiming;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Boolean setters drop the is prefix of their field: setCourseEnd writes isCourseEnd.
     */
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

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    /**
     * Replaces the nested response object whose items getEnrolledClass delivers.
     */
    public void setData(EnrolledClass data) {
        this.data = data;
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

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the given list itself, so later changes to it show in this object and its parcel.
     */
    public void setItems(List<EnrolledClass> items) {
        this.items = items;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public void setMetas(List<String> metas) {
        this.metas = metas;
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

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStudentEnrolled(String studentEnrolled) {
        this.studentEnrolled = studentEnrolled;
    }

    public void setSubscriptionEndAt(String subscriptionEndAt) {
        this.subscriptionEndAt = subscriptionEndAt;
    }

    public void setSubscriptionStartAt(String subscriptionStartAt) {
        this.subscriptionStartAt = subscriptionStartAt;
    }

    /**
     * Sets the flag getEnrolledClass checks before delivering items.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setWithSections(boolean withSections) {
        isWithSections = withSections;
    }

    /**
     * Writes in the shared order the Parcel constructor reads; flags are passed on to the nested
     * data and courseDetail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortName);
        dest.writeString(courseUrl);
        dest.writeString(statusName);
        dest.writeInt(productType);
        dest.writeByte((byte) (isWithSections ? 1 : 0));
        dest.writeString(classTiming);
        dest.writeString(enrollStartedAt);
        dest.writeString(enrollEndAt);
        dest.writeString(subscriptionStartAt);
        dest.writeString(subscriptionEndAt);
        dest.writeString(courseEndAt);
        dest.writeFloat(coursePrice);
        dest.writeFloat(discountPrice);
        dest.writeString(discountComment);
        dest.writeString(courseValidity);
        dest.writeString(about);
        dest.writeString(requirements);
        dest.writeString(studentEnrolled);
        dest.writeString(displayOrder);
        dest.writeStringList(tags);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeStringList(metas);
        dest.writeString(name);
        dest.writeString(heading);
        dest.writeString(thumbnailUrl);
        dest.writeString(metaTitle);
        dest.writeString(metaKeywords);
        dest.writeString(metaDescription);
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(courseId);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeString(createdBy);
        dest.writeString(modifiedBy);
        dest.writeByte((byte) (admissionStatus ? 1 : 0));
        dest.writeByte((byte) (isEnrollStarted ? 1 : 0));
        dest.writeByte((byte) (isEnrollEnd ? 1 : 0));
        dest.writeByte((byte) (isCourseStarted ? 1 : 0));
        dest.writeByte((byte) (isCourseEnd ? 1 : 0));
        dest.writeByte((byte) (isCourseExpired ? 1 : 0));
        dest.writeByte((byte) (isFree ? 1 : 0));
        // Nested data is written recursively, with its own items, before this object's items.
        dest.writeParcelable(data, flags);
        // Each item is written through its own writeToParcel; a null list reads back as null.
        dest.writeTypedList(items);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(androidAppVersion);
        dest.writeString(courseStartedAt);
        dest.writeString(courseExpiredAt);
        // Written last, so a field added after it must also be read after courseDetail.
        dest.writeParcelable(courseDetail, flags);
    }
}
