/*
 * Opens with a Video parcel under "VIDEO", turns on JavaScript, keeps navigation inside the
 * WebView and loads the embed page built from the decrypted id. The activity passes its pause,
 * resume and destroy on to the WebView. This lets the page's processing pause while the screen is
 * hidden and frees the WebView's resources when the screen closes.
 */
package com.calnenia.videoApp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.utills.AppUtils;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Plays a video in the embedded web player, on the embed page of its decrypted YouTube id.
 */
public class WebViewActivity extends AppCompatActivity {

    private MyWebView webView;
    Context context = this;

    public static void start(Context context, Video video) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("VIDEO", video);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);

        Video video = getIntent().getParcelableExtra("VIDEO");
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links the page opens would go to an outside browser instead of
        // this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + AppUtils.decrypt(video.getYoutubeVideoId()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super, while the activity still exists; the WebView must not be used
        // after this call.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideRight(context);
    }
}
