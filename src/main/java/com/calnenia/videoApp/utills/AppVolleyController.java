/*
 * Application subclass that owns the app's single Volley RequestQueue, which is built on first use
 * with no response cache and a HurlStack network. onCreate enables Firebase offline persistence,
 * builds the queue, stores itself as the static instance and initialises ConnectionBuddy.
 * getInstance then hands out that instance. Requests go in through addToRequestQueue, and every
 * finished request calls clearCache.
 */
package com.calnenia.videoApp.utills;

import android.app.Application;
import android.text.TextUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.calnenia.videoApp.pojos.MyLog;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class AppVolleyController extends Application {
    public static final String TAG = AppVolleyController.class.getSimpleName();
    private RequestQueue requestQueue;
    private static AppVolleyController instance;

    /**
     * If onCreate has not yet stored an instance, one is constructed directly, outside the Android
     * lifecycle. Every call also clears the queue's cache.
     */
    public static synchronized AppVolleyController getInstance() {
        if (instance == null)
            instance = new AppVolleyController();

        instance.getRequestQueue().getCache().clear();
        return instance;
    }

    /**
     * An empty or null tag falls back to TAG. setShouldCache(false) keeps the response out of the
     * cache.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public void clearCache() {

        // Uses getApplicationContext, so it relies on the lifecycle-created instance. Exceptions
        // are logged, not thrown.
        try {
            DiskBasedCache cache = new DiskBasedCache(getApplicationContext().getCacheDir(), 10);
            cache.clear();
        } catch (Exception e) {
            MyLog.printException(e);
        }

    }

    public RequestQueue getRequestQueue() {

        // Built once per instance and started right away so that added requests are dispatched.
        // NoCache means no response is ever stored.
        if (requestQueue == null) {
            NoCache cache = new NoCache();
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();

            // clear the disk cache whenever a request finishes
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    clearCache();
                }
            });
        }

        return requestQueue;

    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Firebase requires persistence to be set before any other use of the database instance,
        // so this call comes first.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        requestQueue = getRequestQueue();
        // Set after the queue is built, so getInstance returns this lifecycle-created object along
        // with its queue.
        instance = this;

        ConnectionBuddyConfiguration networkInspectorConfiguration = new ConnectionBuddyConfiguration.Builder(this).build();

        ConnectionBuddy.getInstance().init(networkInspectorConfiguration);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
