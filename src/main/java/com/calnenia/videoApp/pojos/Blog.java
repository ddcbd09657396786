/*
 * Models both the blog API response and each post in it: a response carries success, status,
 * message, androidAppVersion and a nested data object whose items list holds the posts as Blog
 * objects. getBlog reads the stored login, requests one page through Retrofit and, when the call
 * completes, hands the posts to OnBlogListener.onSuccess. Errors, empty pages and non-success
 * replies reach the listener the same way, as an empty list, mostly with a toast. The Parcel
 * constructor and writeToParcel must read and write fields in the same order.
 */
package com.calnenia.videoApp.pojos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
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

public class Blog implements Parcelable {

    /**
     * Required by Parcelable; createTypedArrayList in the Parcel constructor uses it to rebuild
     * items.
     */
    public static final Creator<Blog> CREATOR = new Creator<Blog>() {
        @Override
        public Blog createFromParcel(Parcel in) {
            return new Blog(in);
        }

        @Override
        public Blog[] newArray(int size) {
            return new Blog[size];
        }
    };
    public String id, postUrl, name, heading, content, thumbnailUrl, excerpt,
            modifiedAt, message;
    public boolean success;
    public int status;
    /**
     * Nested response object; getBlog takes posts from data.items, not from the top-level items.
     */
    public Blog data;
    public List<Blog> items;
    public String androidAppVersion;

    public Blog() {
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    protected Blog(Parcel in) {
        id = in.readString();
        postUrl = in.readString();
        name = in.readString();
        heading = in.readString();
        content = in.readString();
        thumbnailUrl = in.readString();
        excerpt = in.readString();
        modifiedAt = in.readString();
        message = in.readString();
        success = in.readByte() != 0;
        status = in.readInt();
        // A null data written by writeParcelable comes back as null here.
        data = in.readParcelable(Blog.class.getClassLoader());
        items = in.createTypedArrayList(Blog.CREATOR);
        androidAppVersion = in.readString();
    }

    /**
     * Returns without calling the listener when no login is stored.
     */
    public static void getBlog(final Context context, int pageId, final OnBlogListener onBlogListener) {
        User user = AppPreferences.getInstance(context).getUserLogin();

        if (user == null) {
            return;
        }
        // pageId travels as its decimal string, e.g. 3 becomes "3".
        RetrofitClient.buildRetrofit(context).create(ApiService.class).getBlogs(user.token, "" + pageId, AppUtils.getAppVersion(context)).enqueue(new Callback<Blog>() {

            @Override
            public void onResponse(Call<Blog> call, Response<Blog> response) {
                try {
                    AppUtils.handleResponseCode(response.code(), context, false);
                    MyLog.debug("" + new Gson().toJson(response.body()), User.class);
                    Blog blog = response.body();
                    if (blog != null) {
                        // Stored in a static field of BatchDetailActivity before the version
                        // check, so it outlives this callback.
                        BatchDetailActivity.pendingNoticeText = blog.androidAppVersion;
                        AppUtils.checkAppVersion(context, blog.androidAppVersion);
                        if (blog.success) {
                            // Posts are delivered only for success with status 1 and non-null
                            // data; a missing items list is replaced by an empty one.
                            if (blog.data != null && blog.status == 1) {
                                onBlogListener.onSuccess(blog.data.items != null ? blog.data.items : new ArrayList<Blog>());
                            } else {
                                onBlogListener.onSuccess(new ArrayList<Blog>());
                                // Concatenating with "" turns a null message into the text null.
                                AppUtils.showLongToast(context, "" + blog.message);
                            }
                        } else {
                            AppUtils.showLongToast(context, "" + blog.message);
                            onBlogListener.onSuccess(new ArrayList<Blog>());
                        }
                    } else {
                        onBlogListener.onSuccess(new ArrayList<Blog>());
                    }
                } catch (Exception e) {
                    MyLog.printException(e);
                    AppUtils.showLongToast(context, "Something went wrong");
                    onBlogListener.onSuccess(new ArrayList<Blog>());
                }
            }

            // Transport or conversion failures are also reported as an empty list through
            // onSuccess.
            @Override
            public void onFailure(Call<Blog> call, Throwable t) {
                onBlogListener.onSuccess(new ArrayList<Blog>());
                MyLog.printException(t);
                AppUtils.showLongToast(context, "Error while fetching data");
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
        dest.writeString(postUrl);
        dest.writeString(name);
        dest.writeString(heading);
        dest.writeString(content);
        dest.writeString(thumbnailUrl);
        dest.writeString(excerpt);
        dest.writeString(modifiedAt);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(status);
        dest.writeParcelable(data, flags);
        dest.writeTypedList(items);
        dest.writeString(androidAppVersion);
    }

    /**
     * getBlog calls only onSuccess; an empty list stands for errors as well as empty pages.
     */
    public interface OnBlogListener {
        void onSuccess(List<Blog> blogs);

        void onFailure(String message);
    }
}
