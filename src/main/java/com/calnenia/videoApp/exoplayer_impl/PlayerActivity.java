/*
 * Plays the video passed in the launch Intent with ExoPlayer, next to a live comment thread kept
 * in Firebase Realtime Database. onCreate builds stream choices from the Video's own stream map,
 * or hands the watch URL to MainExtractor, and either path calls preparePlayer with the chosen
 * entry. If extraction yields nothing, no entry is playable, or ExoPlayer reports an error,
 * showWebFallback hides the player and loads the YouTube embed page in a WebView, then strips
 * player controls with injected JavaScript. observeChatSettings writes the shared chatState;
 * showComments and the privacy filter in observeComments read it, and observeComments streams
 * messages into the list. onResume starts a five-second microphone check and onPause cancels it;
 * releasePlayer is called before each finish.
 */
package com.calnenia.videoApp.exoplayer_impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.adapters.ChatAdapter;
import com.calnenia.videoApp.adapters.VideoFormatAdapter;
import com.calnenia.videoApp.extractor.ExtractedFile;
import com.calnenia.videoApp.extractor.Format;
import com.calnenia.videoApp.extractor.MainExtractor;
import com.calnenia.videoApp.extractor.VideoMeta;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.chatting.BlockedUser;
import com.calnenia.videoApp.pojos.chatting.ChatDetails;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.pojos.details_pojo.VideoStreams;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.PermissionUtils;
import com.calnenia.videoApp.views.MyWebView;
import com.calnenia.videoApp.views.WebViewActivity;
import com.calnenia.videoApp.views.security.DeviceSafety;

import webplayer.control.PlayerControl;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import spencerstudios.com.bungeelib.Bungee;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares one cookie store; onCreate installs it as
     * the process-wide default CookieHandler.
     */
    private static CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER stores a cookie only when its domain matches the server that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Set on STATE_ENDED and never cleared; onResume checks it so a finished video does not start
     * playing again when the activity returns.
     */
    boolean ended;
    Context context = this;
    private PlayerView playerView;
    private MyWebView webView;
    Video video;
    SimpleExoPlayer exoPlayer = null;
    /**
     * Starts as the watch URL prefix; onCreate appends the decrypted video id so the extractor
     * gets a full page URL, and preparePlayer later overwrites it with the stream URL it plays.
     */
    String videoUrl = AppConstants.WATCH_URL;
    MainExtractor extractor;
    private ProgressBar progressBar, webProgressBar;
    int screenWidth, screenHeight;
    LinearLayout youTubeLayout, chatLayout;
    /**
     * Set together with windowIndex before a quality switch, and at STATE_ENDED; preparePlayer
     * seeks there only when it is not 0, so a value of 0 starts from the beginning.
     */
    long position = 0;
    boolean ready;
    /**
     * Keys are plain ints: 0..n-1 when filled from the Video's stream map, or whatever keys the
     * extractor used when its array replaces this one. The quality dialog walks it in key order.
     */
    SparseArray<ExtractedFile> extractedFiles = new SparseArray<>();
    int windowIndex;
    /**
     * True from onPause until onResume; showWebFallback does nothing while it is set, so a player
     * error in the background does not start the WebView.
     */
    boolean paused;
    TextView qualityText;
    private TextView noDataView;
    AlertDialog loadingDialog;
    private DatabaseReference databaseRef;
    private EditText chatInput;
    private Button sendButton;
    private RecyclerView commentsList;
    Timer timer;
    ChatAdapter commentAdapter;
    PlayerControl mediaPlayer;
    User user;
    DefaultTimeBar timeBar;
    /**
     * Written only by observeChatSettings, field by field, and read by showComments and the
     * privacy filter in observeComments. Until the first settings snapshot arrives it holds the
     * BlockedUser defaults.
     */
    BlockedUser chatState = new BlockedUser();
    /**
     * Filled in setupWebView; hideYoutubeElements iterates it. Both callers outside setupWebView
     * reach it only once webView is set, which happens just before setupWebView runs.
     */
    public ArrayList<String> hiddenElementClasses;
    /**
     * Each query is kept with its listeners so they can be detached later, by observeComments on
     * re-subscription and by onDestroy.
     */
    private Query commentsQuery, chatSettingsQuery;
    private ChildEventListener commentsChildListener, chatSettingsChildListener;
    private ValueEventListener commentsListener, chatSettingsListener;

    /**
     * Asks for microphone permission, then storage permission from inside the first grant, so the
     * activity starts only when both are granted. A denial at either step ends silently. The Video
     * travels as the "VIDEO" extra, which onCreate reads back with getParcelableExtra.
     */
    public static void launch(Context context, Video video) {
        PermissionUtils.requestMicPermission(context, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                PermissionUtils.requestStoragePermission(context, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (DeviceSafety.isPlaybackRestricted(context)) {
                            AppUtils.showShortToast("Enable to play video on your device", context);
                            ((AppCompatActivity) context).finishAndRemoveTask();
                            return;
                        }
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("VIDEO", video);
                        context.startActivity(intent);
                        // The slide transition is applied to the calling context right after
                        // startActivity.
                        Bungee.slideLeft(context);
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    /**
     * Safe to call repeatedly: the player is nulled after release. The WebView steps each catch
     * their own errors, so the WebView is destroyed even if pausing or stopping it fails.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

        // Pausing and stopping the WebView sit in a try of their own, so an exception there still
        // lets the destroy step below run.
        if (webView != null) {
            try {

                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                webView.stopLoading();

            } catch (Exception e) {
                MyLog.printException(e);
            }
        }
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            MyLog.printException(e);
        }
    }

    /**
     * Callers pass the current input text. It is checked for blank content, but the stored content
     * is read again from chatInput and trimmed, e.g. "  hi  " is saved as "hi".
     */
    private void sendMessage(String text) {

        // An empty or blank string sends nothing. The stored text is the trimmed input field, and
        // createdAt is the device clock.
        if (text.trim().length() > 0) {
            // push() adds a child with a unique, time-ordered key under messages/video_<id>, which
            // is the node observeComments listens to. The three booleans start false, and the "" +
            // prefixes turn a null user field into the text "null".
            FirebaseDatabase.getInstance().getReference("messages/video_" + video.getId()).push().setValue(new ChatDetails("" + chatInput.getText().toString().trim(), Calendar.getInstance().getTimeInMillis(), false, false, false, "" + user.id, "" + user.displayName, "" + user.roles));

            // After sending, the field is emptied and unfocused and the keyboard is hidden.
            // getSystemService can return null, which is why the manager is checked first.
            chatInput.setText("");
            chatInput.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        // Wide viewport plus overview mode lays the page out at its full width and fits it to the
        // screen; JavaScript must stay on for the embedded player and for the scripts injected by
        // hideYoutubeElements.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setDisplayZoomControls(false);

        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("EXM_CLIENT", "android,1.0");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The embed page can rebuild its DOM on each load, so the elements are hidden
                // again every time a page finishes. The loading dialog closes 1500 ms after that,
                // not at once.
                MyLog.debug("URL_AFTER_FINISH " + url, WebViewActivity.class);
                hideYoutubeElements(view);
                if (getLoadingDialog().isShowing()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> getLoadingDialog().dismiss(), 1500);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MyLog.debug("URL_BEFORE DECODE " + url, WebViewActivity.class);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A loading error of the page itself closes the activity; a failed image or
                // script within it does not.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    Toast.makeText(context, "Connection problem", Toast.LENGTH_LONG).show();
                    // Releasing before finish destroys the WebView along with any player.
                    releasePlayer();
                    finish();
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                String message = "SSL Certificate error.";
                // Any primary error outside these four cases keeps the generic "SSL Certificate
                // error." text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " The video page can't be opened securely.";

                dialog.setTitle("SSL Certificate Error");
                dialog.setMessage(message);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons cancel the request and handler.proceed is never
                                // called, so a page with any certificate error does not load.
                                handler.cancel();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                // context is this activity, so the dialog is shown in every case here.
                if (context != null) {
                    dialog.show();
                }
            }


            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = "" + request.getUrl();
                MyLog.debug("URL_BEFORE DECODE " + url, WebViewActivity.class);
                // Returning true stops the WebView from following the link, so http and https
                // links inside the player leave the embed page in place. Other schemes go to an
                // ACTION_VIEW intent; if nothing can open them, the exception is printed and true
                // is still returned.
                if (URLUtil.isNetworkUrl(url)) {
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }


            // The string overload used on API levels below N, with the same rules as the request
            // overload above.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                MyLog.debug("URL_BEFORE DECODE " + url, WebViewActivity.class);
                if (URLUtil.isNetworkUrl(url)) {
                    return true;
                } else {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

            }
        });


        //Define obj of class
        final CustomWebChromeClient chromeClient = new CustomWebChromeClient();
        //Set the WebChromeClient for our WebView to the object we created
        webView.setWebChromeClient(chromeClient);


        // The Video stores the id in encrypted form; AppUtils.decrypt gives the plain id, as in
        // onCreate.
        String videoId = AppUtils.decrypt(video.getYoutubeVideoId());
        String embedUrl = "http://android.player.example" +
                "?v=" + videoId +
                "&initial_width=" + screenWidth +
                "&initial_height=" + (int) (screenHeight / 1.5) +
                "&screen_width=" + screenWidth +
                "&screen_height=" + screenHeight +
                "&autoplay=1";


        // Every request from this WebView is sent with this desktop user-agent string in place of
        // the default mobile one.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.9 Safari/536.5");

        // getElementsByClassName matches an entry with several names only on elements that carry
        // all of them, e.g. "ytp-button ytp-endscreen-next" matches only elements with both
        // classes.
        hiddenElementClasses = new ArrayList<>();
        hiddenElementClasses.add("ytp-chrome-top-buttons");
        hiddenElementClasses.add("ytp-title");
        hiddenElementClasses.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
        hiddenElementClasses.add("ytp-button ytp-endscreen-next");
        hiddenElementClasses.add("ytp-button ytp-endscreen-previous");
        hiddenElementClasses.add("ytp-show-cards-title");
        hiddenElementClasses.add("ytp-endscreen-content");
        hiddenElementClasses.add("ytp-chrome-top");
        hiddenElementClasses.add("ytp-share-button");
        hiddenElementClasses.add("ytp-watch-later-button");
        hiddenElementClasses.add("ytp-pause-overlay");


        // This is the URL that loadUrl opens below: the YouTube embed page for the decrypted id.
        embedUrl = "https://www.youtube.com/embed/" + videoId;

        // The long-click listener consumes the event by returning true, so a long press opens no
        // context menu or text selection.
        webView.setLongClickable(true);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Loading starts before the dialog is shown; onPageFinished dismisses it 1500 ms after the
        // page is done.
        webView.loadUrl(embedUrl);

        // getLoadingDialog builds the dialog once and returns the same instance, so this check and
        // the one in onPageFinished refer to the same dialog.
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    private void startMicMonitor() {
        // Periodically check that no other app holds the microphone
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        // Runs on the Timer's background thread, first at once and then every 5000 ms;
        // isMicAvailable therefore opens a MediaRecorder off the main thread each time.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                if (!isMicAvailable(context)) {
                    MyLog.debug("Microphone not available", PlayerActivity.class);
                    // Toasts, releasing and finishing must happen on the main thread, so they are
                    // posted to the main looper 100 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showShortToast("Please stop other apps using mic to continue..", context);
                            // Cancels whichever Timer the field holds at that moment, which stops
                            // further checks.
                            timer.cancel();
                            releasePlayer();
                            finish();

                        }
                    }, 100);
                } else {
                    MyLog.debug("Microphone available", PlayerActivity.class);
                }
            }
        }, 0, 5000);
    }

    /**
     * Visibility is decided in order: a closed chat hides everything and returns; then the blocked
     * list hides the list and input; then the inactive list shows the list read-only, overriding
     * blocked. Example: a user in both lists sees the list but no input. Finally the messages are
     * bound or the list is cleared.
     */
    private void showComments(List<ChatDetails> chatDetailsList) {

        if (!chatState.chatStatus) {

            commentsList.setVisibility(View.GONE);
            chatInput.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);

            if (commentAdapter != null) {
                // Emptying the existing adapter stops old messages from showing if the chat is
                // turned back on before the next snapshot arrives.
                commentAdapter.replaceChats(new ArrayList<>());
            }

            noDataView.setText("Comments not active right now..!");
            return;
        }

        boolean blocked = false;
        boolean inactive = false;
        noDataView.setVisibility(View.GONE);
        commentsList.setVisibility(View.VISIBLE);
        chatInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);

        // Check for blocked user
        if (chatState.blockedUsers != null && chatState.blockedUsers.size() > 0) {
            for (int i = 0; i < chatState.blockedUsers.size(); i++) {
                String blockedUserId = String.valueOf(chatState.blockedUsers.get(i));
                // Ids are compared as text, ignoring case, so a numeric id stored by Firebase and
                // the same id as a string still match.
                if (("" + user.id).equalsIgnoreCase("" + blockedUserId)) {
                    blocked = true;
                    break;
                }
            }

            if (blocked) {

                commentsList.setVisibility(View.GONE);
                chatInput.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText("Comments Disable right now!");
            } else {
                commentsList.setVisibility(View.VISIBLE);
                chatInput.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }

        }

        // Check for inactive user
        if (chatState.inactiveUsers != null && chatState.inactiveUsers.size() > 0) {
            // Runs even when the user is blocked, so the inactive result can replace the blocked
            // layout.
            for (int i = 0; i < chatState.inactiveUsers.size(); i++) {
                String inactiveUserId = String.valueOf(chatState.inactiveUsers.get(i));
                if (("" + user.id).equalsIgnoreCase("" + inactiveUserId)) {
                    inactive = true;
                    break;
                }
            }

            if (inactive) {
                commentsList.setVisibility(View.VISIBLE);
                chatInput.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
            } else {
                if (blocked) {
                    commentsList.setVisibility(View.GONE);
                    chatInput.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText("Comments Disable right now!");
                } else {
                    commentsList.setVisibility(View.VISIBLE);
                    chatInput.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }

        // Each non-empty snapshot creates a new adapter over the already sorted and filtered list,
        // rather than updating the old one.
        if (chatDetailsList.size() > 0) {
            commentAdapter = new ChatAdapter(context, chatDetailsList);
            commentsList.setAdapter(commentAdapter);

            noDataView.setVisibility(View.GONE);
            if (blocked) {
                noDataView.setVisibility(View.VISIBLE);
            }

        } else {
            // An empty thread before any adapter exists returns here, leaving the views as set
            // above and showing no "No Comments" text on the first load.
            if (commentAdapter == null) {
                return;
            }
            commentsList.setVisibility(View.GONE);
            commentAdapter.replaceChats(new ArrayList<>());
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText("No Comments available!");
        }

    }

    /**
     * Built lazily on first use and then reused. It cannot be dismissed by the user; only
     * onPageFinished closes it.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog != null) {
            return loadingDialog;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Preparing Video ");
        builder.setCancelable(false);
        builder.setMessage("Just few seconds..").setCancelable(false);
        loadingDialog = builder.create();
        return loadingDialog;
    }


    private void observeComments() {

        // The listeners of an earlier call are removed, so one pair listens at a time.
        if (commentsQuery != null) {
            commentsQuery.removeEventListener(commentsChildListener);
            commentsQuery.removeEventListener(commentsListener);
        }
        // Same path that sendMessage writes to, so the user's own messages come back through the
        // value listener below.
        Query messagesQuery = FirebaseDatabase.getInstance().getReference("messages/video_" + video.getId());
        // orderByKey returns a new Query that is not kept; the listeners attach to the plain
        // reference, and display order comes from the sort in doInBackground.
        messagesQuery.orderByKey();
        commentsQuery = messagesQuery;

        // All of its callbacks are empty; it is stored only so it can be detached with the value
        // listener.
        commentsChildListener = messagesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The value listener delivers the whole messages node once on attach and again after every
        // change, and each delivery starts a new AsyncTask.
        commentsListener = messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyLog.debug("Erroe in Firebase Data", PlayerActivity.class);
            }


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Parsing, sorting and filtering run in doInBackground; the progress bar and
                // showComments run on the main thread in onPreExecute and onPostExecute.
                new AsyncTask<Void, Void, List<ChatDetails>>() {
                    @Override
                    protected void onPostExecute(List<ChatDetails> chatDetailsList) {
                        super.onPostExecute(chatDetailsList);
                        progressBar.setVisibility(View.GONE);
                        showComments(chatDetailsList);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected List<ChatDetails> doInBackground(Void... voids) {
                        List<ChatDetails> chatDetailsList = new ArrayList<>();
                        // A missing or empty node yields an empty list, which takes the empty path
                        // in showComments.
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                ChatDetails chatDetails = new ChatDetails();

                                try {
                                    // Each field is read in its own try, so one badly typed field
                                    // leaves the others filled and the message still appears.
                                    if (ds.hasChild("content")) {
                                        chatDetails.content = "" + ds.child("content").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("createdAt")) {
                                        // Firebase returns whole numbers as Long, so the cast
                                        // works for numeric timestamps; any other type throws and
                                        // the time is set to 0.
                                        chatDetails.createdAt = (long) ds.child("createdAt").getValue();
                                    }
                                } catch (Exception e) {
                                    chatDetails.createdAt = 0;
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("userRoles")) {
                                        chatDetails.userRoles = "" + ds.child("userRoles").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("isBlocked")) {
                                        // A value that is not a Boolean throws on the cast and
                                        // leaves the flag at its ChatDetails default.
                                        chatDetails.isBlocked = (boolean) ds.child("isBlocked").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("isFavourite")) {
                                        chatDetails.isFavourite = (boolean) ds.child("isFavourite").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("isReview")) {
                                        chatDetails.isReview = (boolean) ds.child("isReview").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("userId")) {
                                        chatDetails.userId = "" + ds.child("userId").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                try {
                                    if (ds.hasChild("userName")) {
                                        chatDetails.userName = "" + ds.child("userName").getValue();
                                    }
                                } catch (Exception e) {
                                    MyLog.printException(e);
                                }
                                chatDetailsList.add(chatDetails);
                            }
                        }

                        // Newest first: createdAt values 100, 300 and 200 come out as 300, 200,
                        // 100. Messages whose time failed to parse (0) sink to the end.
                        Collections.sort(chatDetailsList, new Comparator<ChatDetails>() {
                            @Override
                            public int compare(ChatDetails o1, ChatDetails o2) {
                                try {
                                    long s1 = o1.createdAt;
                                    long s2 = o2.createdAt;
                                    if (s1 > s2) {
                                        return -1;
                                    } else if (s1 < s2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                } catch (Exception ex) {
                                }
                                return 0;
                            }
                        });


                        // With privacy on, the user sees only their own messages and those whose
                        // role is "Teacher" in any letter case; other users' messages are dropped.
                        if (chatState.privacy) {
                            List<ChatDetails> myChatList = new ArrayList<>();
                            for (ChatDetails dt : chatDetailsList) {
                                if (String.valueOf(dt.userId).equalsIgnoreCase(String.valueOf(user.id)) || dt.userRoles.equalsIgnoreCase("Teacher")) {
                                    myChatList.add(dt);
                                }
                            }
                            return myChatList;
                        }
                        return chatDetailsList;
                    }
                }.execute();

            }
        });


        // Setting a listener replaces the previous one, so calling observeComments again does not
        // make one keypress send twice.
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; any other action returns false and gets
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage(chatInput.getText().toString());
                    return true;
                }

                return false;
            }
        });


        // The button and the keyboard action share sendMessage, so both follow the same blank-text
        // rule.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(chatInput.getText().toString());
            }
        });


    }


    /**
     * Listens to threads/video_<id> for chat settings. It is called once from onCreate and adds
     * its listeners without removing older ones; onDestroy detaches them.
     */
    private void observeChatSettings() {

        Query threadQuery = FirebaseDatabase.getInstance().getReference("threads/video_" + video.getId());
        threadQuery.orderByKey();
        chatSettingsQuery = threadQuery;

        // All of its callbacks are empty; it is kept only so onDestroy can remove it.
        chatSettingsChildListener = threadQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        chatSettingsListener = threadQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyLog.debug("Erroe in Firebase Data", PlayerActivity.class);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // A missing node leaves chatState as it was and only logs it.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {


                    try {
                        if (dataSnapshot.hasChild("blockedUsers")) {
                            // The unchecked cast works when Firebase returns the node as a list; a
                            // node stored as a map throws here and the old list is kept.
                            chatState.blockedUsers = (ArrayList<String>) dataSnapshot.child("blockedUsers").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    try {
                        if (dataSnapshot.hasChild("chatStatus")) {
                            chatState.chatStatus = (boolean) dataSnapshot.child("chatStatus").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    try {
                        if (dataSnapshot.hasChild("inactiveUsers")) {
                            chatState.inactiveUsers = (ArrayList<String>) dataSnapshot.child("inactiveUsers").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    try {
                        if (dataSnapshot.hasChild("videoId")) {
                            // name and videoId are both read from the same "videoId" child.
                            chatState.name = "" + dataSnapshot.child("videoId").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    try {
                        if (dataSnapshot.hasChild("privacy")) {
                            chatState.privacy = (boolean) dataSnapshot.child("privacy").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    try {
                        if (dataSnapshot.hasChild("videoId")) {
                            chatState.videoId = "" + dataSnapshot.child("videoId").getValue();
                        }
                    } catch (Exception e) {
                        MyLog.printException(e);
                    }

                    // Re-reads comments only after they have been shown once, so new chat settings
                    // are applied to the list. Each call replaces the earlier pair of listeners.
                    if (commentAdapter != null) {
                        observeComments();
                    }

                }

                // Logs the whole chatState as JSON after every settings change, including when the
                // node is missing.
                MyLog.debug("Blocked Data Updated" + new Gson().toJson(chatState), PlayerActivity.class);

            }
        });


    }


    /**
     * Builds a new player on each call, so callers release the old one first, as the quality
     * dialog does. Source choice: HLS plays this.videoUrl; progressive with both a video and an
     * audio URL plays the two merged; otherwise this.videoUrl plays alone.
     */
    private void preparePlayer(boolean isHLS, String videoUrl, String audioUrl) {

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);

        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        playerView.setPlayer(exoPlayer);
        // A null or empty URL keeps the field's current value, which is the watch URL if no stream
        // was ever chosen.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            this.videoUrl = videoUrl;
        }
        // The "" + turns a null field into the text "null" rather than passing null to Uri.parse.
        Uri uri = Uri.parse(this.videoUrl + "");
        BaseMediaSource mediaSource;
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayer2example"));
        if (isHLS) {
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            exoPlayer.prepare(mediaSource);
        } else {

            if (videoUrl != null && !videoUrl.isEmpty() && audioUrl != null && !audioUrl.isEmpty()) {

                Uri videoData = Uri.parse(videoUrl);
                Uri audioData = Uri.parse(audioUrl);

                DefaultDataSourceFactory videoDataSourceFactory = new DefaultDataSourceFactory(PlayerActivity.this, Util.getUserAgent(PlayerActivity.this, "exoplayer2example"));
                DefaultDataSourceFactory audioDataSourceFactory = new DefaultDataSourceFactory(PlayerActivity.this, Util.getUserAgent(PlayerActivity.this, "exoplayer2example"));
                ProgressiveMediaSource.Factory videoSourceFactory = new ProgressiveMediaSource.Factory(videoDataSourceFactory);
                ProgressiveMediaSource.Factory audioSourceFactory = new ProgressiveMediaSource.Factory(audioDataSourceFactory);
                MediaSource videoSource = videoSourceFactory.createMediaSource(videoData);
                MediaSource audioSource = audioSourceFactory.createMediaSource(audioData);
                // Merging plays the separate video and audio streams together as one source, as
                // when a video-only stream was paired with an audio URL during extraction.
                MergingMediaSource mergingMediaSource = new MergingMediaSource(videoSource, audioSource);
                // resetPosition true and resetState false: playback starts at the default
                // position, and the seek below restores any saved one.
                exoPlayer.prepare(mergingMediaSource, true, false);

            } else {
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                exoPlayer.prepare(mediaSource);
            }
        }


        // Restores the place saved before a quality switch, with the window index taken from the
        // old player.
        if (position != 0) {
            exoPlayer.seekTo(windowIndex, position);
        }

        // Playback starts as soon as the player is ready, without a tap.
        exoPlayer.setPlayWhenReady(true);
        playerView.setUseController(true);

        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == Player.STATE_ENDED) {
                    MyLog.debug("VIDEO: STATE_ENDED", PlayerActivity.class);
                    ended = true;
                    // Records the final position, which onDestroy logs in seconds.
                    position = exoPlayer.getCurrentPosition();

                } else if (playbackState == Player.STATE_BUFFERING) {
                    MyLog.debug("VIDEO: STATE_BUFFERING", PlayerActivity.class);
                    // ready goes false while buffering and true once frames can play; nothing
                    // shown here reads it.
                    ready = false;
                } else if (playbackState == Player.STATE_READY) {
                    MyLog.debug("VIDEO: STATE_READY", PlayerActivity.class);
                    ready = true;
                } else if (playbackState == Player.STATE_IDLE) {
                    MyLog.debug("VIDEO: STATE_IDLE", PlayerActivity.class);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                String errorStr = null;
                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception rendererError = error.getRendererException();
                    if (rendererError instanceof MediaCodecRenderer.DecoderInitializationException) {
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) rendererError;
                    }
                    MyLog.debug(errorStr, PlayerActivity.class);
                } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    MyLog.debug("Un-Expected Error Occured while playing", PlayerActivity.class);
                } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    MyLog.debug("Source not found", PlayerActivity.class);
                }

                // Any error type takes the same path: log, release, then switch to the web player.
                MyLog.printException(error);
                releasePlayer();
                // Runs inside the player's own callback after releasePlayer has nulled exoPlayer;
                // it does nothing if the activity is paused.
                showWebFallback();

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // These controls live in the PlayerView's controller layout and are wired again on each
        // prepare, replacing the earlier listeners.
        findViewById(R.id.exo_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityOrSpeedDialog(false);
            }
        });
        findViewById(R.id.exo_qualty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityOrSpeedDialog(true);
            }
        });


        findViewById(R.id.exo_fullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // Portrait (rotation 0 or 180) goes to landscape, and landscape (90 or 270)
                // returns to portrait.
                switch (rotation) {
                    case Surface.ROTATION_0: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                    case Surface.ROTATION_90: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }
                    case Surface.ROTATION_180: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                    case Surface.ROTATION_270: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }
                    default:
                        // An unknown rotation value leaves the orientation unchanged.
                        return;
                }


            }
        });

    }

    /**
     * Swaps the native player for the YouTube embed page. It is called on extraction failure, when
     * no stream qualifies, and on any ExoPlayer error.
     */
    private void showWebFallback() {
        if (paused) {
            return;
        }

        try {
            // The lookup sits in a try because assigning to MyWebView throws if the view with this
            // id is of another type; on failure webView stays unchanged.
            webView = findViewById(R.id.youtube_player_fragment);
        } catch (Exception e) {
            MyLog.printException(e);
        }

        if (webView == null) {
            return;
        }
        // The web container is shown and the native player hidden before the page starts loading.
        youTubeLayout.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        setupWebView(webView);
    }


    /**
     * One dialog layout serves two lists: video qualities built from extractedFiles, or five fixed
     * speeds. A click in either list acts on the current exoPlayer and closes the dialog.
     */
    private void showQualityOrSpeedDialog(boolean isQualitySelected) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_quality_speed, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(customView);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        TextView title = customView.findViewById(R.id.title);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final AlertDialog dialog = dialogBuilder.create();

        // extractedFiles starts as an empty SparseArray and is replaced only with a non-null
        // array, so this check passes in every shown path.
        if (extractedFiles != null) {
            List<ExtractedFile> extractedFileList = new ArrayList<>();
            VideoFormatAdapter adapter = null;
            if (isQualitySelected) {
                title.setText("Select Video Quality");
                for (int i = 0; i < extractedFiles.size(); i++) {
                    int key = extractedFiles.keyAt(i);
                    ExtractedFile item = extractedFiles.get(key);
                    // Entries need a real height and a positive audio bitrate. Audio-only entries
                    // have negative heights and are left out, while video-only entries given an
                    // audio URL have bitrate 1 and qualify.
                    if (item != null && item.getFormat() != null && item.getFormat().getHeight() > 0 && item.getFormat().getAudioBitrate() > 0) {

                        boolean found = false;
                        if (extractedFileList.size() > 0) {
                            for (ExtractedFile extractedFile : extractedFileList) {
                                // Only the first entry of each height, in key order, is kept, e.g.
                                // heights 360, 720, 360, 144 give one 360 entry.
                                if (item.getFormat().getHeight() == extractedFile.getFormat().getHeight()) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (!found) {
                            extractedFileList.add(item);
                        }
                    }
                }


                // Ascending height, so those heights are listed as 144p, 360p, 720p.
                Collections.sort(extractedFileList, new Comparator<ExtractedFile>() {
                    @Override
                    public int compare(ExtractedFile o1, ExtractedFile o2) {

                        int height1 = o1.getFormat().getHeight();
                        int height2 = o2.getFormat().getHeight();

                        if (height1 == height2)
                            return 0;
                        else
                            return height1 < height2 ? -1 : 1;
                    }
                });
                adapter = new VideoFormatAdapter(isQualitySelected, context, extractedFileList, new VideoFormatAdapter.OnFormatClickListener() {
                    @Override
                    public void onFormatSelected(ExtractedFile extractedFile) {
                        // The stream URL is saved before the switch, so videoUrl keeps the new
                        // quality.
                        videoUrl = extractedFile.getUrl();

                        // Position and window are read before releasePlayer nulls the player, so
                        // preparePlayer can seek back to the same moment.
                        position = exoPlayer.getCurrentPosition();
                        windowIndex = exoPlayer.getCurrentWindowIndex();
                        releasePlayer();
                        qualityText.setText(extractedFile.getFormat().getHeight() + "p");
                        preparePlayer(extractedFile.getFormat().isHlsContent(), extractedFile.getUrl(), extractedFile.getAudioUrl());

                        dialog.dismiss();
                    }
                });
            } else {
                title.setText("Select Playback Speed");
                // The speed travels as the format's ext text and is read back with getExt in the
                // click handler.
                extractedFileList.add(new ExtractedFile(new Format(0, "0.75f", 0, null, null, false), ""));
                extractedFileList.add(new ExtractedFile(new Format(0, "1.0f", 0, null, null, false), ""));
                extractedFileList.add(new ExtractedFile(new Format(0, "1.25f", 0, null, null, false), ""));
                extractedFileList.add(new ExtractedFile(new Format(0, "1.5f", 0, null, null, false), ""));
                extractedFileList.add(new ExtractedFile(new Format(0, "2.0f", 0, null, null, false), ""));

                adapter = new VideoFormatAdapter(isQualitySelected, context, extractedFileList, new VideoFormatAdapter.OnFormatClickListener() {
                    @Override
                    public void onFormatSelected(ExtractedFile extractedFile) {
                        // Float.parseFloat accepts the trailing "f", so "1.25f" gives 1.25; pitch
                        // stays at 1, so only speed changes.
                        float speed = Float.parseFloat(extractedFile.getFormat().getExt());
                        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1f));
                        dialog.dismiss();
                    }
                });
            }

            recyclerView.setAdapter(adapter);

            // An empty list, which happens only in quality mode, falls through to the toast
            // instead of opening an empty dialog.
            if (extractedFileList.size() > 0) {
                dialog.show();
                return;
            }

        }

        AppUtils.showShortToast("No more quality available", context);
    }


    /**
     * Shows the page's full-screen video view over the whole window and puts back the saved
     * orientation and system-bar flags when it is hidden. It also drives the web progress bar and
     * routes console messages to the debug log.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * customView non-null means a full-screen view is showing; onShowCustomView uses it to
         * toggle.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        // Orientation to restore when the custom view is hidden
        private int originalOrientation;
        // System bar flags to restore when the custom view is hidden
        private int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster is provided only while a custom view is showing; otherwise null leaves the
            // WebView default.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            // Console output goes to the debug log, and returning true marks the message as
            // handled.
            MyLog.debug(cmsg.message() + " at " + cmsg.sourceId() + ":" + cmsg.lineNumber(), PlayerActivity.class);
            return true;
        }

        @Override
        public void onHideCustomView() {
            // 1.- Remove the custom view
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            // 2.- Restore the system bars
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
            // 3.- Restore the previous orientation
            setRequestedOrientation(originalOrientation);
            // 4.- Let the WebView know that it should get back to normal mode
            customViewCallback.onCustomViewHidden();
            // 5.- Dispose the custom view reference
            customViewCallback = null;

            // Returning from full screen can bring back player elements, so they are hidden again.
            hideYoutubeElements(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible until loading reaches 100.
            if (newProgress == 100) {
                webProgressBar.setVisibility(View.GONE);
            } else {
                webProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a view is already being displayed, hide it instead
            if (customView != null) {
                onHideCustomView();
                return;
            }

            // 1- Store the view
            customView = view;
            // 2- Store the orientation and UI flags
            originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();
            // 3- Store the custom view callback reference
            customViewCallback = callback;

            // The cast assumes the view passed in is a FrameLayout; each direct child then
            // consumes long presses the same way the WebView does.
            FrameLayout viewCast = (FrameLayout) view;
            int childCount = viewCast.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewCast.getChildAt(i);
                if (child != null) {

                    child.setLongClickable(true);
                    child.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }
            }
            // 4- Show the custom view over the whole window
            ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 5- add my flags to let the system know that the app will go full screen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
            // 6- Switch to landscape while the custom view is shown
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Re-hides the elements in the WebView while the full-screen view is up.
            hideYoutubeElements(webView);
        }
    }

    @Override
    public void onBackPressed() {

        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // In landscape (rotation 90 or 270), Back returns to portrait instead of leaving. Only
        // rotation 0, 180 or unknown releases the player and exits.
        switch (rotation) {
            case Surface.ROTATION_0: {
                // Releasing here destroys the WebView and player before the activity is left.
                releasePlayer();
                super.onBackPressed();
                break;
            }
            case Surface.ROTATION_90: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case Surface.ROTATION_180: {
                releasePlayer();
                super.onBackPressed();
                break;
            }
            case Surface.ROTATION_270: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            default:
                releasePlayer();
                super.onBackPressed();
                break;
        }
    }

    /**
     * This runs instead of recreation only when the manifest lets the activity handle orientation
     * changes itself. Landscape gives the player the whole screen and hides the chat; portrait
     * splits the screen by weight, 0.65 for the players and 0.35 for the chat.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                youTubeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                chatLayout.setVisibility(View.GONE);

                ((ImageView) findViewById(R.id.exo_fullScreen)).setImageDrawable(context.getResources().getDrawable(R.drawable.normal_screen));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                chatLayout.setVisibility(View.VISIBLE);
                playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.65f));
                youTubeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.65f));
                chatLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.35f));
                ((ImageView) findViewById(R.id.exo_fullScreen)).setImageDrawable(context.getResources().getDrawable(R.drawable.full_screen));

                break;
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Installs the shared cookie store as the process default once; later instances see the
        // same manager and skip the call.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        try {

            // requestWindowFeature must come before setContentView, which is why this block runs
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Screen size in pixels, used for the size parameters of the embed URL built in
            // setupWebView.
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;
        } catch (Exception e) {
            MyLog.printException(e);
        }

        setContentView(R.layout.player_activity);
        timeBar = findViewById(R.id.exo_progress);
        playerView = findViewById(R.id.player_view);
        youTubeLayout = findViewById(R.id.youTubePlayerLayout);
        chatLayout = findViewById(R.id.chatLayout);
        chatInput = findViewById(R.id.chatEt);
        sendButton = findViewById(R.id.send);
        commentsList = findViewById(R.id.recyclerView);
        commentsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        progressBar = findViewById(R.id.progressBar);
        qualityText = findViewById(R.id.qualityTv);
        webProgressBar = findViewById(R.id.progressBarWeb);
        noDataView = findViewById(R.id.no_data);


        // Chat controls start hidden; showComments reveals them once settings and messages arrive.
        noDataView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        webProgressBar.setVisibility(View.GONE);

        Intent intent = getIntent();

        chatInput.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        if (intent != null) {
            if (intent.hasExtra("VIDEO")) {
                video = intent.getParcelableExtra("VIDEO");

                if (video != null) {

                    // A missing or empty id ends the activity before any player or listener is
                    // created.
                    if (video.getYoutubeVideoId() == null || video.getYoutubeVideoId().equalsIgnoreCase("")) {
                        AppUtils.showShortToast("Video Id not available.Try later", context);
                        releasePlayer();
                        finish();
                        return;
                    }

                    String videoId = AppUtils.decrypt(video.getYoutubeVideoId());
                    // Gives the full watch page URL that the extractor receives when the Video has
                    // no stream map.
                    videoUrl += videoId;
                }
            }
        }

        // Covers both a missing extra and a null parcel; there is nothing to release yet, and
        // finishing here returns before any Firebase listener is added.
        if (video == null) {
            releasePlayer();
            AppUtils.showShortToast("No video Url found ", context);
            finish();
            return;
        }


        databaseRef = FirebaseDatabase.getInstance().getReference();
        // Runs only when the Video has no usable stream map. The callback pairs low-bitrate and
        // video-only streams with an audio URL, stores the array for the quality dialog, then
        // plays the first stream with both height and audio.
        extractor = new MainExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<ExtractedFile> extractedFiles, VideoMeta videoMeta) {

                // A null result goes straight to the web player.
                if (extractedFiles == null) {
                    youTubeLayout.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    showWebFallback();
                } else {
                    if (extractedFiles != null) {
                        MyLog.debug("Extracted " + new Gson().toJson(extractedFiles), PlayerActivity.class);

                        boolean playerReady = false;
                        ExtractedFile audioFile = null;

                        try {

                            List<ExtractedFile> audioFileList = new ArrayList<>();
                            for (int i = 0; i < extractedFiles.size(); i++) {
                                ExtractedFile item = extractedFiles.get(extractedFiles.keyAt(i));
                                // Audio-only streams have a bitrate above 10 and a negative
                                // height; audioFile ends as the last one in key order and is the
                                // fallback audio source.
                                if (item.getFormat().getAudioBitrate() > 10 && item.getFormat().getHeight() < 0) {
                                    audioFileList.add(item);
                                    audioFile = item;
                                }
                            }
                            // Ascending by audio bitrate, e.g. 48, 128, 160. The matching loop
                            // below relies on this order.
                            Collections.sort(audioFileList, new Comparator<ExtractedFile>() {
                                @Override
                                public int compare(ExtractedFile o1, ExtractedFile o2) {

                                    int bitrate1 = o1.getFormat().getAudioBitrate();
                                    int bitrate2 = o2.getFormat().getAudioBitrate();

                                    if (bitrate1 == bitrate2)
                                        return 0;
                                    else
                                        return bitrate1 < bitrate2 ? -1 : 1;
                                }
                            });

                            MyLog.debug("List of AudioFile " + new Gson().toJson(audioFileList), PlayerActivity.class);


                            if (audioFile != null) {
                                for (int i = 0; i < extractedFiles.size(); i++) {
                                    ExtractedFile item = extractedFiles.get(extractedFiles.keyAt(i));

                                    // Entries with bitrate 48 or lower, which includes video-only
                                    // streams with 0, receive an audio URL. Heights 144 to 240
                                    // take only audio under 100 kbps; other heights take every
                                    // audio entry in turn, so the last (highest) wins. Example
                                    // with audio 48, 128, 160: a 240p entry gets 48, a 720p entry
                                    // gets 160.
                                    if (item.getFormat().getAudioBitrate() <= 48) {
                                        if (audioFileList.size() > 0) {
                                            for (ExtractedFile currentAudioFile : audioFileList) {
                                                if (!(item.getFormat().getHeight() < 144 || item.getFormat().getHeight() > 240)) {
                                                    if (currentAudioFile.getFormat().getAudioBitrate() < 100) {
                                                        item.setAudioUrl(currentAudioFile.getUrl());
                                                    }
                                                } else {
                                                    item.setAudioUrl(currentAudioFile.getUrl());

                                                }
                                            }

                                        }
                                        // If no list entry matched, the last audio-only stream
                                        // found above is used.
                                        if (item.getAudioUrl() == null || item.getAudioUrl().isEmpty()) {
                                            item.setAudioUrl(audioFile.getUrl());
                                        }

                                        // Bitrate 1 marks the entry as having audio, so the
                                        // selection loop below and the quality dialog accept it;
                                        // its HLS flag is copied from the fallback audio stream.
                                        item.getFormat().setAudioBitrate(1);
                                        item.getFormat().setHlsContent(audioFile.getFormat().isHlsContent());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MyLog.printException(e);
                        }


                        // Kept for the quality dialog even when the pairing step threw partway.
                        PlayerActivity.this.extractedFiles = extractedFiles;
                        for (int i = 0; i < extractedFiles.size(); i++) {
                            ExtractedFile item = extractedFiles.get(extractedFiles.keyAt(i));
                            String url = item.getUrl();


                            // The first entry in key order with both a height and audio is played,
                            // and its height becomes the quality label, e.g. "360p".
                            if (item.getFormat().getAudioBitrate() > 0 && item.getFormat().getHeight() > 0) {
                                videoUrl = url;
                                MyLog.debug("Download Url" + videoUrl, PlayerActivity.class);
                                preparePlayer(item.getFormat().isHlsContent(), videoUrl, item.getAudioUrl());
                                playerReady = true;
                                qualityText.setText(item.getFormat().getHeight() + "p");
                                break;
                            }
                        }

                        // No playable entry means the web player is used instead.
                        if (!playerReady) {
                            youTubeLayout.setVisibility(View.VISIBLE);
                            playerView.setVisibility(View.GONE);
                            showWebFallback();
                        } else {
                            youTubeLayout.setVisibility(View.GONE);
                            playerView.setVisibility(View.VISIBLE);
                        }


                    }
                }


            }
        };

        boolean playerReady = false;
        // Streams supplied with the Video skip extraction. Each non-null entry becomes an
        // ExtractedFile stored under keys 0, 1, 2 in map iteration order.
        if (video.getVideoStreamUrls() != null && video.getVideoStreamUrls().size() > 0) {
            Map<String, VideoStreams> videoStreamUrls = video.getVideoStreamUrls();

            int count = 0;
            for (Map.Entry<String, VideoStreams> entry : videoStreamUrls.entrySet()) {
                VideoStreams streams = entry.getValue();

                if (streams != null) {

                    String videoQualityLabel = streams.getVideoQualityLabel();
                    // A label such as "720p" becomes the height 720.
                    videoQualityLabel = videoQualityLabel.replace("p", "");
                    int height = Integer.parseInt(videoQualityLabel);
                    Format format = new Format();
                    // itag and bitrate are both set to videoQuality + 1, so a quality of 0 or more
                    // gives a positive bitrate and the entry appears in the quality dialog.
                    format.setItag(streams.getVideoQuality() + 1);
                    format.setHeight(height);
                    format.setAudioBitrate(streams.getVideoQuality() + 1);
                    // Live streams are played as HLS.
                    format.setHlsContent(streams.isLive());
                    // Both URLs are stored encrypted in the Video and are decrypted here.
                    ExtractedFile extractedFile = new ExtractedFile(format, AppUtils.decrypt(streams.getVideoUrl()));
                    extractedFile.setAudioUrl(AppUtils.decrypt(streams.getAudioUrl()));
                    extractedFiles.put(count, extractedFile);
                    count++;
                    playerReady = true;
                }
            }
        }

        // Extraction runs only when the map gave nothing; otherwise the entry at key 0, the first
        // one iterated, plays.
        if (!playerReady && extractedFiles.size() == 0) {
            extractor.extract(videoUrl, true, true);
        } else {
            if (extractedFiles.size() > 0) {

                ExtractedFile extractedFile = extractedFiles.get(0);
                qualityText.setText(extractedFile.getFormat().getHeight() + "p");
                preparePlayer(extractedFile.getFormat().isHlsContent(), extractedFile.getUrl(), extractedFile.getAudioUrl());
            }
        }


        // The user must be loaded before snapshots arrive, since the blocked, inactive and privacy
        // checks read user.id.
        user = AppPreferences.getInstance(context).getUserLogin();
        // Settings are subscribed first; their change handler re-subscribes comments only once the
        // list has been shown.
        observeChatSettings();
        observeComments();
    }

    @Override
    protected void onDestroy() {
        // Detaching all four listeners stops callbacks into this activity after it is gone.
        if (commentsQuery != null) {
            commentsQuery.removeEventListener(commentsChildListener);
            commentsQuery.removeEventListener(commentsListener);
        }
        if (chatSettingsQuery != null) {
            chatSettingsQuery.removeEventListener(chatSettingsChildListener);
            chatSettingsQuery.removeEventListener(chatSettingsListener);
        }
        try {
            if (databaseRef != null) {
                // goOffline disconnects the whole Realtime Database client, not just this
                // activity's queries; onResume calls goOnline.
                DatabaseReference.goOffline();
            }
        } catch (Exception e) {
            MyLog.printException(e);
        }
        // The position is converted from milliseconds to whole seconds, e.g. 125400 ms logs as
        // 125.0.
        MyLog.debug("VIDEO: playback position" + (double) TimeUnit.MILLISECONDS.toSeconds(position), PlayerActivity.class);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (exoPlayer != null) {
            // The player is only paused, not released; onResume resumes it unless the video has
            // ended.
            exoPlayer.setPlayWhenReady(false);
        }
        // The mic monitor runs only while the player is shown; onResume starts it again.
        if (timer != null) {
            timer.cancel();
        }

        if (webView != null) {
            // Pausing the WebView halts its timers and media while the activity is hidden.
            webView.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null && savedInstanceState != null) {
            // WebView state saved in onSaveInstanceState is restored only if the WebView already
            // exists, which here means the web fallback ran first.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        // Cleared before anything else so a fallback started during this resume is not skipped.
        paused = false;
        super.onResume();

        if (webView != null) {
            webView.onResume();
            // Elements are hidden again on return, in case the page restored them while the
            // activity was paused.
            hideYoutubeElements(webView);
        }


        if (exoPlayer != null && !ended) {
            exoPlayer.setPlayWhenReady(true);
        }

        // Permission is checked on every resume: a grant restarts the mic monitor, and a denial
        // releases the player and finishes.
        PermissionUtils.requestMicPermission(context, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                startMicMonitor();
            }

            @Override
            public void onPermissionDenied() {
                releasePlayer();
                finish();
            }
        });


        // Runs after the permission request has been made, so an unsupported device is finished
        // even if the monitor has just been started.
        if (DeviceSafety.isPlaybackUnsupported(context)) {
            AppUtils.showShortToast("Your device does not support playback", context);
            releasePlayer();
            finish();
        }
        try {
            // Reconnects the database client that onDestroy or an earlier instance took offline.
            if (databaseRef != null) {
                DatabaseReference.goOnline();
            }
        } catch (Exception e) {
            MyLog.printException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null && outState != null) {
            // The WebView writes its back-forward history into the same bundle as the activity.
            webView.saveState(outState);
        }
    }


    /**
     * Reports whether this app can start recording from the microphone. Any failure in prepare or
     * start counts as unavailable, and the recorder is released in both cases. The test file in
     * the cache directory is written again on each call.
     */
    boolean isMicAvailable(Context ctx) {
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(new File(ctx.getCacheDir(), "MediaUtil#micAvailTestFile").getAbsolutePath());

        boolean available = true;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception exception) {
            MyLog.printException(exception);
            available = false;
        }

        mediaRecorder.release();
        return available;
    }


    /**
     * For each class, one script hides the first match and a second removes every match. Two
     * seconds later the settings and full-screen buttons are set back to visible. new Handler()
     * uses the calling thread's looper, and every caller shown runs on the main thread.
     */
    public final void hideYoutubeElements(final WebView view) {
        if (view == null) {
            return;
        }
        try {
            for (String elementClass : hiddenElementClasses) {
                hideElement(view, elementClass);
                removeElements(view, elementClass);
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no element with these classes exists, the script fails inside the page
                    // and nothing is reported back to Java.
                    view.loadUrl("javascript:(function() { var elements = document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");
                    view.loadUrl("javascript:(function() { var elements = document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
                }
            }, 2000);

        } catch (Exception e) {
            //Ignore exception
        }
    }

    public void hideElement(WebView view, String elementClass) {
        // Hides only the first element with the class; a page with none raises an error inside the
        // page, not in Java.
        view.loadUrl("javascript:(function() { var elements = document.getElementsByClassName('" + elementClass + "')[0].style.display='none'; })()");
    }

    public void removeElements(WebView view, String elementClass) {
        // getElementsByClassName returns a live list that shrinks with each removal, so the loop
        // ends once all matches are gone.
        view.loadUrl("javascript:(function() { " + " var elements = document.getElementsByClassName('" + elementClass + "'); while(elements.length > 0)elements[0].parentNode.removeChild(elements[0]);" + " " + " })()");
    }
}
