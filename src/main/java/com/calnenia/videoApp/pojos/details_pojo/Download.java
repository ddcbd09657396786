/*
 * Models one downloadable item from the backend and also serves as the response envelope for
 * fetching its details. In that envelope, success, status and message describe the call, and data
 * holds the nested item. getDownloadDetails reads the logged-in user from AppPreferences, asks
 * ApiService for the item, and reports the nested data or a failure through
 * OnDownloadActionListener while toasting the server message. Instances move between Android
 * components as Parcelables, so writeToParcel and the Parcel constructor must list the same fields
 * in the same order.
 */
package com.calnenia.videoApp.pojos.details_pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.ApiService;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One type plays three roles: list item, response wrapper, and the wrapped item held in data, so a
 * Download can nest inside a Download.
 */
public class Download implements Parcelable {
    private String id;
    private String sectionId;
    private String title;
    private String thumbnailUrl;
    private String heading;
    private String description;
    private String publishDate;
    private String displayOrder;
    private String downloadId;
    /**
     * Kept apart from isAvailabe below; each flag has its own getter, setter and byte in the
     * parcel.
     */
    private boolean isAvaiable;
    private String availability;
    /**
     * Nested item of a response; on success getDownloadDetails hands this, not the wrapper, to the
     * listener.
     */
    private Download data;
    private boolean isAvailabe;
    private String fileUrl;
    /**
     * Compared against 1 in getDownloadDetails; any other value is reported as failure even when
     * success is true.
     */
    private int status;
    private boolean success;
    private String message;
    private String classId;
    private String courseId;

    public Download() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel stores no field names,
     * so reordering or adding a field on one side only shifts every later value.
     */
    protected Download(Parcel in) {
        id = in.readString();
        sectionId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        heading = in.readString();
        description = in.readString();
        publishDate = in.readString();
        displayOrder = in.readString();
        downloadId = in.readString();
        isAvaiable = in.readByte() != 0;
        availability = in.readString();
        // Comes back null when no nested Download was written; the class loader lets the parcel
        // locate Download's CREATOR.
        data = in.readParcelable(Download.class.getClassLoader());
        isAvailabe = in.readByte() != 0;
        fileUrl = in.readString();
        status = in.readInt();
        success = in.readByte() != 0;
        message = in.readString();
        classId = in.readString();
        courseId = in.readString();
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    /**
     * Asynchronously fetches details for download from its downloadId, courseId and sectionId,
     * sending the user's token and the app version.
     */
    public static void getDownloadDetails(Context context, Download download, OnDownloadActionListener onDownloadActionListener) {
        User user = AppPreferences.getInstance(context).getUserLogin();
        // With no stored login there is no token to send, so the method returns with no request,
        // toast or listener call.
        if (user == null)
            return;
        RetrofitClient.buildRetrofit(context).create(ApiService.class)
                .getAssignmentDownload(download.getDownloadId(), user.token, download.courseId, download.sectionId, AppUtils.getAppVersion(
                context)).enqueue(new Callback<Download>() {
                    @Override
                    public void onResponse(Call<Download> call, Response<Download> response) {
                        try {
                            // The HTTP code goes to the shared handler first; Retrofit gives a
                            // null body for error codes, which ends in the onFailure call below.
                            AppUtils.handleResponseCode(response.code(), context, false);
                            MyLog.debug("" + (new Gson().toJson(response.body())), Download.class);

                            // Traced outcomes: a null body gives onFailure with no message toast;
                            // success false toasts message, then onFailure; success true with data
                            // null or status not 1 gives onFailure, then the toast; otherwise
                            // onSuccess(data), then the toast. A null message shows as the text
                            // null because of the string concatenation.
                            Download downloadRes = response.body();
                            if (downloadRes != null) {
                                if (downloadRes.success) {
                                    if (downloadRes.data != null && downloadRes.status == 1) {
                                        onDownloadActionListener.onSuccess(downloadRes.data);
                                        AppUtils.showLongToast(context, "" + downloadRes.message);
                                        return;
                                    } else {
                                        onDownloadActionListener.onFailure("");
                                        AppUtils.showLongToast(context, "" + downloadRes.message);
                                        return;
                                    }
                                } else {
                                    // No return here, so control falls through to the onFailure
                                    // call after the block.
                                    AppUtils.showLongToast(context, "" + downloadRes.message);
                                }
                            }
                            onDownloadActionListener.onFailure("");
                        } catch (Exception e) {
                            MyLog.printException(e);
                            AppUtils.showLongToast(context, "Something went wrong");
                            onDownloadActionListener.onFailure("");
                        }
                    }

                    // Runs for network or conversion errors; the listener is told before the error
                    // is logged and a fixed toast is shown.
                    @Override
                    public void onFailure(Call<Download> call, Throwable t) {
                        onDownloadActionListener.onFailure("");
                        MyLog.printException(t);
                        AppUtils.showLongToast(context, "Getting Downloads details failed!Try later");
                    }
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sectionId);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(heading);
        dest.writeString(description);
        dest.writeString(publishDate);
        dest.writeString(displayOrder);
        dest.writeString(downloadId);
        // Each boolean goes out as one byte, 1 or 0, matching the readByte() != 0 checks in the
        // constructor.
        dest.writeByte((byte) (isAvaiable ? 1 : 0));
        dest.writeString(availability);
        // Writes the nested Download recursively, or a null marker when data is null, passing the
        // same flags down.
        dest.writeParcelable(this.data, flags);
        dest.writeByte((byte) (isAvailabe ? 1 : 0));
        dest.writeString(fileUrl);
        dest.writeInt(status);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        dest.writeString(classId);
        dest.writeString(courseId);
    }

    public String getAvailability() {
        return availability;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public Download getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getHeading() {
        return heading;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAvaiable() {
        return isAvaiable;
    }

    public boolean isAvailabe() {
        return isAvailabe;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAvaiable(boolean avaiable) {
        isAvaiable = avaiable;
    }

    public void setAvailabe(boolean availabe) {
        isAvailabe = availabe;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setData(Download data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * onSuccess receives the nested data object; onFailure receives an empty string from every
     * call in this file, and the user-facing text goes out only as toasts.
     */
    public interface OnDownloadActionListener {
        void onSuccess(Download download);

        void onFailure(String errorMsg);
    }
}
