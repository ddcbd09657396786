package com.calnenia.videoApp.utills;

import android.app.Application;
import android.text.TextUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.calnenia.videoApp.pojos.MyLog;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

import d.b.a.m;
import d.b.a.n;
import d.b.a.v.b;

public class AppVolleyController extends Application {
    public static final String TAG = AppVolleyController.class.getSimpleName();
    private n requestQueue;
    private static AppVolleyController instance;

    public static synchronized AppVolleyController getInstance() {
        if (instance == null)
            instance = new AppVolleyController();

        instance.getRequestQueue().d().clear();
        return instance;
    }

    public <T> void addToRequestQueue(m<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setShouldCache(false);
        getRequestQueue().a(req);
    }

    public void clearCache() {

        try {
            d.b.a.v.d_2 cache = new d.b.a.v.d_2(getApplicationContext().getCacheDir(), 10);
            cache.clear();
        } catch (Exception e) {
            MyLog.printException(e);
        }

    }

    public n getRequestQueue() {

        if (requestQueue == null) {
            d.b.a.v.h_2 cache = new d.b.a.v.h_2();
            b network = new b(new d.b.a.v.g_2());
            requestQueue = new n(cache, network);
            requestQueue.f();
        }

        // clear the disk cache whenever a request finishes
        requestQueue.b(new n.a<Object>() {
            @Override
            public void a(m<Object> request) {
                clearCache();
            }
        });

        return requestQueue;

    }

    @Override
    public void onCreate() {

        super.onCreate();

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        requestQueue = getRequestQueue();
        instance = this;

        ConnectionBuddyConfiguration networkInspectorConfiguration = new ConnectionBuddyConfiguration.Builder(this).build();

        ConnectionBuddy.getInstance().init(networkInspectorConfiguration);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
