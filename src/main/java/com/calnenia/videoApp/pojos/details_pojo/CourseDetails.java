/*
 * Wraps a course-classes server reply (payload, id, status, success flag, message) as a
 * Parcelable, with a nested Data carrying the course and its schedule list; each Parcel
 * constructor reads fields in its writeToParcel's order. getCourseDetails requests the reply
 * asynchronously with the logged-in user's token, checks it step by step, links the schedules into
 * the Course and hands the result to a DataListener. A full success calls onCourseDetailsReceived;
 * each rejection, exception and transport failure calls onEnrolledListReceived with an empty list
 * instead.
 */
package com.calnenia.videoApp.pojos.details_pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.calnenia.videoApp.pojos.DataListener;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.ApiService;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class CourseDetails implements Parcelable {

    /**
     * Rebuilds a CourseDetails through the Parcel constructor.
     */
    public static final Creator<CourseDetails> CREATOR = new Creator<CourseDetails>() {
        @Override
        public CourseDetails createFromParcel(Parcel in) {
            return new CourseDetails(in);
        }

        @Override
        public CourseDetails[] newArray(int size) {
            return new CourseDetails[size];
        }
    };

    /**
     * getCourseDetails accepts a reply only when success is true and status is exactly 1, along
     * with non-null data and course.
     */
    private Data data;
    private String id;
    private int status;
    private boolean success;
    private String message;

    public CourseDetails() {
    }

    /**
     * Reads data, id, status, success and message in writeToParcel's order; Data's class loader
     * lets readParcelable find the nested class.
     */
    protected CourseDetails(Parcel in) {
        data = in.readParcelable(Data.class.getClassLoader());
        id = in.readString();
        status = in.readInt();
        success = in.readByte() != 0;
        message = in.readString();
    }

    public Data getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Data class name before its fields and accepts null, which
        // readParcelable returns as null.
        dest.writeParcelable(data, flags);
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
    }

    /**
     * The payload of a course's classes reply: the course and its schedules.
     */
    public static class Data implements Parcelable {

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        private Course course;
        private List<Teachers> schedules;

        /**
         * Reads the course and then the schedules, matching writeToParcel below; Data has no other
         * constructor.
         */
        protected Data(Parcel in) {
            course = in.readParcelable(Course.class.getClassLoader());
            schedules = in.createTypedArrayList(Teachers.CREATOR);
        }

        public Course getCourse() {
            return course;
        }

        public List<Teachers> getSchedules() {
            return schedules;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(course, flags);
            dest.writeTypedList(schedules);
        }
    }

    /**
     * Sends the request and returns at once; the result reaches dataListener later through
     * Retrofit's callback, which on Android runs on the main thread by default.
     */
    public static void getCourseDetails(Context context, EnrolledClass myCourse, DataListener dataListener) {
        // A stored login must exist, since its token is read right away; a null user throws here
        // before any request is sent.
        User user = AppPreferences.getInstance(context).getUserLogin();
        ApiService service = RetrofitClient.buildRetrofit(context).create(ApiService.class);
        // Admission status is sent as the text "true".
        Call<CourseDetails> apiCall =
                service.getCourseClasses("" + myCourse.getId(), user.token, "true", AppUtils.getAppVersion(context));
        // enqueue runs the call off the calling thread and then invokes either onResponse or
        // onFailure.
        apiCall.enqueue(new Callback<CourseDetails>() {
            @Override
            public void onResponse(Call<CourseDetails> call, Response<CourseDetails> response) {
                try {
                    // Runs on every HTTP reply, error codes included, before the body is examined;
                    // a 500 reply, for example, has a null body and ends in the branch that only
                    // sends the empty list.
                    AppUtils.handleResponseCode(response.code(), context, false);
                    MyLog.debug("Data" + new Gson().toJson(response.body()), CourseDetails.class);
                    CourseDetails courseDetails = response.body();
                    // Acceptance needs five checks in order: a body, success true, non-null data,
                    // status 1 and a course. Each rejection toasts the server message and sends an
                    // empty list; for example success true with status 0 toasts the message and
                    // calls onEnrolledListReceived.
                    if (courseDetails != null) {
                        if (courseDetails.isSuccess()) {
                            if (courseDetails.getData() != null) {
                                if (courseDetails.getStatus() == 1) {
                                    if (courseDetails.getData().getCourse() != null) {
                                        // Copies the reply's top-level schedules onto the Course
                                        // so that code holding only the Course sees them; both
                                        // objects then reference the same list.
                                        courseDetails.getData().getCourse().setSchedules(courseDetails.getData().getSchedules());
                                        MyLog.debug("" + new Gson().toJson(courseDetails), CourseDetails.class);
                                        dataListener.onCourseDetailsReceived(courseDetails);
                                    } else {
                                        dataListener.onEnrolledListReceived(new ArrayList<>());
                                        AppUtils.showLongToast(context, courseDetails.getMessage());
                                    }
                                } else {
                                    dataListener.onEnrolledListReceived(new ArrayList<>());
                                    AppUtils.showLongToast(context, courseDetails.getMessage());
                                }
                            } else {
                                dataListener.onEnrolledListReceived(new ArrayList<>());
                                AppUtils.showLongToast(context, courseDetails.getMessage());
                            }
                        } else {
                            AppUtils.showLongToast(context, courseDetails.getMessage());
                            dataListener.onEnrolledListReceived(new ArrayList<>());
                        }
                    } else {
                        // A null body, which Retrofit gives for non-2xx replies, gets no toast,
                        // only the empty list.
                        dataListener.onEnrolledListReceived(new ArrayList<>());
                    }
                } catch (Exception e) {
                    // Catches anything thrown above, including from the listener's own
                    // onCourseDetailsReceived, so a listener that throws there is then also sent
                    // onEnrolledListReceived.
                    MyLog.printException(e);
                    AppUtils.showLongToast(context, "Something went wrong");
                    dataListener.onEnrolledListReceived(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<CourseDetails> call, Throwable throwable) {
                // Transport failures, such as no network or a body that cannot be converted, get
                // the same empty-list signal plus a generic toast.
                dataListener.onEnrolledListReceived(new ArrayList<>());
                MyLog.printException(throwable);
                AppUtils.showLongToast(context, "Getting Courses Details failed!Try later");
            }
        });
    }
}
