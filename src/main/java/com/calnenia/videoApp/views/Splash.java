/*
 * Shows an animated splash for three seconds and then routes the user. A background thread resets
 * the last sync time, cancels pending requests and sleeps, then posts back to the UI thread. There
 * DeviceSafety is checked, and the app opens LoginActivity when no login is stored or
 * MainCategoryActivity otherwise. The splash finishes after routing.
 */
package com.calnenia.videoApp.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.security.DeviceSafety;

import spencerstudios.com.bungeelib.Bungee;

public class Splash extends AppCompatActivity {
    Context context = this;

    AppCompatImageView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        gifView = findViewById(R.id.gif);

        // The powered-by text opens a fixed web page through an ACTION_VIEW intent.
        findViewById(R.id.powered_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://developer.example/"));
                startActivity(intent);
            }
        });
        // Glide plays the raw progress animation into the image view while the worker thread
        // waits.
        Glide.with(context).load(R.raw.progress).into(gifView);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The preference reset and the request cancellation run on this worker thread,
                    // ahead of the three-second wait.
                    AppPreferences.getInstance(context).saveLastSyncTime(0L);
                    AppUtils.cancelRequests();
                    Thread.sleep(3000);
                    // Activity starts and toasts must run on the UI thread, so routing is posted
                    // back there after the sleep.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // In an unsafe environment only a toast is shown and no screen is
                            // opened, but the splash still finishes below.
                            if (DeviceSafety.isEnvironmentUnsafe(context)) {
                                AppUtils.showShortToast("Unable to execute process", context);
                            } else {
                                if (AppPreferences.getInstance(context).getUserLogin() == null) {
                                    startActivity(new Intent(context, LoginActivity.class));
                                    Bungee.slideLeft(context);
                                } else {
                                    MainCategoryActivity.start(context);
                                }
                            }
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }
}
