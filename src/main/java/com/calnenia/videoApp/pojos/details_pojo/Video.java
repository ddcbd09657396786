/*
 * Models a video entry and also the response envelope for loading a playable video. In that
 * envelope, success, status and message describe the call, data holds the payload, and
 * data.videoDetail is the video to play. getVideoDetails requests the video with the user's token,
 * copies the stream map found on data onto videoDetail, and hands videoDetail to OnVideoListener.
 * Stream choices live in videoStreamUrls as VideoStreams keyed by string. Parceling writes every
 * field, both nested Video objects and the stream map in one fixed order that the Parcel
 * constructor reads back.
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

import java.util.HashMap;
import java.util.Map;

/**
 * As with Download, one type plays three roles: list item, response wrapper, and the nested data
 * and videoDetail objects.
 */
public class Video implements Parcelable {
    private String id;
    private String sectionId;
    private String title;
    private String thumbnailUrl;
    private String heading;
    private String description;
    private String publishDate;
    private boolean isLive;
    private String displayOrder;
    private String videoId;
    private boolean isAvaiable;
    private String availability;
    private int status;
    private String message;
    private String categoryId;
    private String sourceType;
    private String videoType;
    private String youtubeVideoId;
    private String statusName;
    private String videoPrivacy;
    private boolean isPlayWithAuth;
    private boolean success;
    /**
     * Payload of a response; getVideoDetails reads both its videoDetail and its videoStreamUrls.
     */
    private Video data;
    /**
     * Inside data, this is the video handed to the listener after it receives data's stream map.
     */
    private Video videoDetail;
    private String classId;
    private String courseId;
    /**
     * Starts empty, so a Video from the no-arg constructor parcels a size of 0; writeToParcel
     * calls size() on it, so it must not be null when the object is parceled.
     */
    private HashMap<String, VideoStreams> videoStreamUrls = new HashMap<>();

    public Video() {
    }

    /**
     * Reads in the order writeToParcel writes: the scalar fields, then data and videoDetail, then
     * the two ids, then the stream map.
     */
    protected Video(Parcel in) {
        id = in.readString();
        sectionId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        heading = in.readString();
        description = in.readString();
        publishDate = in.readString();
        isLive = in.readByte() != 0;
        displayOrder = in.readString();
        videoId = in.readString();
        isAvaiable = in.readByte() != 0;
        availability = in.readString();
        status = in.readInt();
        message = in.readString();
        categoryId = in.readString();
        sourceType = in.readString();
        videoType = in.readString();
        youtubeVideoId = in.readString();
        statusName = in.readString();
        videoPrivacy = in.readString();
        isPlayWithAuth = in.readByte() != 0;
        success = in.readByte() != 0;
        data = in.readParcelable(Video.class.getClassLoader());
        videoDetail = in.readParcelable(Video.class.getClassLoader());
        classId = in.readString();
        courseId = in.readString();

        // The map arrives as a count followed by that many key and VideoStreams pairs; a count of
        // 2, for example, means two readString/readParcelable rounds. The count also presizes the
        // new HashMap.
        int size = in.readInt();
        videoStreamUrls = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // A value written as null by writeParcelable comes back as null, so a null entry keeps
            // its key after a round trip.
            VideoStreams value = in.readParcelable(VideoStreams.class.getClassLoader());
            videoStreamUrls.put(key, value);
        }
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Asynchronously loads the playable form of video from its videoId, courseId and sectionId,
     * sending the user's token, the app version and a final true argument to getPlayVideo. With no
     * logged-in user there is no request and no callback.
     */
    public static void getVideoDetails(Context context, Video video, OnVideoListener onVideoListener) {
        User user = AppPreferences.getInstance(context).getUserLogin();
        if (user == null)
            return;
        RetrofitClient.buildRetrofit(context).create(ApiService.class)
                .getPlayVideo(video.videoId, user.token, video.courseId, video.sectionId, AppUtils.getAppVersion(
                        context), true).enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        try {
                            // The HTTP code goes to the shared handler first; Retrofit gives a
                            // null body for error codes, which leads to onFailure below.
                            AppUtils.handleResponseCode(response.code(), context, false);
                            MyLog.debug("" + (new Gson().toJson(response.body())), Video.class);

                            // Traced outcomes: a null body gives onFailure; success false toasts
                            // message, then onFailure; success true but missing data,
                            // data.videoDetail or status 1 gives onFailure, then the toast;
                            // otherwise onSuccess(videoDetail), then the toast. A null message
                            // shows as the text null because of the string concatenation.
                            Video videoRes = response.body();
                            if (videoRes != null) {
                                if (videoRes.success) {
                                    // All three checks are needed: data and videoDetail are
                                    // dereferenced next, and any status other than 1 counts as
                                    // failure even when success is true.
                                    if (videoRes.data != null && videoRes.data.videoDetail != null && videoRes.status == 1) {
                                        // The streams arrive on data, not on videoDetail, so they
                                        // are attached before the handoff; the setter stores the
                                        // same map object, so data and videoDetail then share it.
                                        videoRes.data.videoDetail.setVideoStreamUrls(videoRes.data.videoStreamUrls);
                                        onVideoListener.onSuccess(videoRes.data.videoDetail);
                                        AppUtils.showLongToast(context, "" + videoRes.message);
                                        return;
                                    } else {
                                        onVideoListener.onFailure("");
                                        AppUtils.showLongToast(context, "" + videoRes.message);
                                        return;
                                    }
                                } else {
                                    // No return here, so control falls through to the onFailure
                                    // call after the block.
                                    AppUtils.showLongToast(context, "" + videoRes.message);
                                }
                            }
                            onVideoListener.onFailure("");
                        } catch (Exception e) {
                            MyLog.printException(e);
                            AppUtils.showLongToast(context, "Something went wrong");
                            onVideoListener.onFailure("");
                        }
                    }

                    // Runs for network or conversion errors; the listener is told before the error
                    // is logged and a fixed toast is shown.
                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        onVideoListener.onFailure("");
                        MyLog.printException(t);
                        AppUtils.showLongToast(context, "Enable to get Video details!Try later");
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
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(displayOrder);
        dest.writeString(videoId);
        dest.writeByte((byte) (isAvaiable ? 1 : 0));
        dest.writeString(availability);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeString(categoryId);
        dest.writeString(sourceType);
        dest.writeString(videoType);
        dest.writeString(youtubeVideoId);
        dest.writeString(statusName);
        dest.writeString(videoPrivacy);
        dest.writeByte((byte) (isPlayWithAuth ? 1 : 0));
        dest.writeByte((byte) (success ? 1 : 0));
        // Both nested Video objects are written recursively, each with a null marker when missing.
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.videoDetail, flags);
        dest.writeString(classId);
        dest.writeString(courseId);
        // Write HashMap size
        dest.writeInt(videoStreamUrls.size());

        // Write HashMap contents
        for (Map.Entry<String, VideoStreams> entry : videoStreamUrls.entrySet()) {
            // Writes the key, then the value, for each entry; HashMap order is not fixed, but the
            // reader puts the pairs into a fresh map, so order does not matter.
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public String getAvailability() {
        return availability;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public Video getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayOrder() {
        return displayOrder;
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

    public String getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public Video getVideoDetail() {
        return videoDetail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPrivacy() {
        return videoPrivacy;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this Video.
     */
    public HashMap<String, VideoStreams> getVideoStreamUrls() {
        return videoStreamUrls;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public boolean isAvaiable() {
        return isAvaiable;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isPlayWithAuth() {
        return isPlayWithAuth;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAvaiable(boolean avaiable) {
        isAvaiable = avaiable;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setData(Video data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlayWithAuth(boolean playWithAuth) {
        isPlayWithAuth = playWithAuth;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public void setVideoDetail(Video videoDetail) {
        this.videoDetail = videoDetail;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoPrivacy(String videoPrivacy) {
        this.videoPrivacy = videoPrivacy;
    }

    /**
     * Stores the given map object itself; getVideoDetails uses this to share data's map with
     * videoDetail.
     */
    public void setVideoStreamUrls(HashMap<String, VideoStreams> videoStreamUrls) {
        this.videoStreamUrls = videoStreamUrls;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    /**
     * onSuccess receives data.videoDetail with the streams attached; onFailure receives an empty
     * string from every call in this file.
     */
    public interface OnVideoListener {
        void onSuccess(Video videoDetail);

        void onFailure(String errorMsg);
    }
}
