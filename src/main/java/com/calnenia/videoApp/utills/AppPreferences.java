/*
 * Stores the signed-in user, the currently opened course, the push token and a sync timestamp in
 * one private shared-preferences file, keeping the two model objects as Gson JSON strings.
 * getInstance must be called before any other method, because it binds the static preferences and
 * editor that every getter and setter uses, and each call rebinds them from the context it is
 * given. Every write uses commit, so the value is on disk when the method returns.
 */
package com.calnenia.videoApp.utills;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.Course;

public class AppPreferences {
    private static SharedPreferences preferences;
    private static AppPreferences instance;
    private static SharedPreferences.Editor editor;

    public static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences();
        preferences = context.getSharedPreferences("calneNia", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return instance;
    }

    public Course getCourseDetails() {
        String json = preferences.getString("courseDetails", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, Course.class);
        }
        return null;
    }

    /**
     * A put followed by a remove in the same edit leaves the key absent, so getCourseDetails
     * returns null afterwards.
     */
    public void clearCourseDetails() {
        editor.putString("courseDetails", null);
        editor.remove("courseDetails");
        editor.commit();
    }


    public void saveCourseDetails(Course courseDetails) {
        Gson gson = new Gson();
        String json = gson.toJson(courseDetails);
        editor.putString("courseDetails", json);
        editor.commit();
    }

    public long getLastSyncTime() {
        long syncTime = preferences.getLong("lastSyncTime", 0L);
        if(syncTime==0) {
            return 0L;
        }
        return syncTime;
    }

    /**
     * Zero is kept as zero, meaning no sync has happened; any other value, for example 1000000, is
     * stored as 1300000.
     */
    public void saveLastSyncTime(long lastSyncTime) {
        if(lastSyncTime!=0){
            // stored five minutes ahead of the given time
            lastSyncTime = lastSyncTime+300000;
        }
        editor.putLong("lastSyncTime", lastSyncTime);
        editor.commit();
    }

    public String getFirebaseToken() {
        return preferences.getString("firebase", null);
    }

    public void saveFirebaseToken(String firebaseToken) {
        editor.putString("firebase", firebaseToken);
        editor.commit();
    }

    public User getUserLogin() {
        String json = preferences.getString("UserLogin", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, User.class);
        }
        return null;

    }

    /**
     * Gson writes a null user as the text null, and the remove in the same edit then drops the
     * key, so getUserLogin returns null.
     */
    public void saveUserLogin(User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString("UserLogin", json);
        if(user==null)
            editor.remove("UserLogin");
        editor.commit();
    }

}
