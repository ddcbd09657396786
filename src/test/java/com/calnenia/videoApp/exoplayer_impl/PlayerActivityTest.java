/*
 * Drives PlayerActivity end to end through the app's own screens. Each test signs in as the seed
 * user, opens a teacher's video list and taps a row by title through tapVideo, then checks the
 * activity that opens. The checks cover stream choice and the quality and speed dialogs, streams
 * read from a watch page, the fall back to a web player, the web-source and missing-id cases, the
 * chat under the video and the microphone timer across pause and resume. The small helpers at the
 * end read the URI that exoPlayer is playing, open a dialog from the player's controls and click
 * one of its rows by its visible text.
 */
package com.calnenia.videoApp.exoplayer_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.adapters.VideoDetailsAdapter;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.chatting.ChatDetails;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.views.MyWebView;
import com.calnenia.videoApp.views.TeacherDeatailActivity;
import com.calnenia.videoApp.views.WebViewActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.onlinehindiclass.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivityTest extends AppTest {

    @Test
    public void streamUrlsPlayFirstStreamAndSwitchQualityAndSpeed() {
        // tapVideo returns whichever activity the row click started, so the cast also checks that
        // this row plays in PlayerActivity.
        PlayerActivity player = (PlayerActivity) tapVideo("Lesson 1: Greetings");
        SimpleExoPlayer first = player.exoPlayer;
        // The label is captured first because the stream that plays first decides which other
        // quality the test switches to.
        String shown = player.qualityText.getText().toString();
        // The first stream plays, by its decrypted URL, and the label shows its height
        assertEquals(player.extractedFiles.get(0).getUrl(), playing(player));
        // The quality parameter is the label without its "p": a label of "720p" must play a URL
        // ending "?quality=720".
        assertEquals(server.getBaseUrl() + "/files/media.mp3?quality=" + shown.replace("p", ""), playing(player));

        // visibleTexts ends every text with a newline, so two rows read as "360p\n720p\n", in
        // ascending height.
        assertEquals("360p\n720p\n", rows(player, R.id.exo_qualty));
        // Seeking first lets the test check that the switch resumes at 700 ms rather than at the
        // start.
        first.seekTo(700);
        // Taking whichever label is not playing makes sure the click changes the stream.
        String other = shown.equals("360p") ? "720p" : "360p";
        clickRow(other);
        assertEquals(other, player.qualityText.getText().toString());
        // A quality switch builds a new SimpleExoPlayer instead of changing the item in the old
        // one, and the position is carried over to it.
        assertNotSame(first, player.exoPlayer);
        assertEquals(server.getBaseUrl() + "/files/media.mp3?quality=" + other.replace("p", ""), playing(player));
        assertEquals(700, player.exoPlayer.getCurrentPosition());

        assertEquals("0.75x\nNormal\n1.25x\n1.5x\n2.0x\n", rows(player, R.id.exo_speed));
        clickRow("1.5x");
        // A delta of 0 demands exactly 1.5.
        assertEquals(1.5f, player.exoPlayer.getPlaybackParameters().speed, 0f);
    }

    @Test
    public void youtubeIdIsExtractedFromWatchPageAndPlayed() {
        // This lesson gives a YouTube id, and its streams are read in the background, so the test
        // waits until a player exists.
        PlayerActivity player = (PlayerActivity) tapVideo("Lesson 2: Numbers");
        idleUntil(() -> player.exoPlayer != null);
        // The first muxed stream in itag order: itag 18, 360p
        assertEquals(media(18), playing(player));
        assertEquals("360p", player.qualityText.getText().toString());
        assertEquals("360p\n720p\n", rows(player, R.id.exo_qualty));
    }

    @Test
    public void videoOnlyStreamsGetThePageAudioAndEachHeightIsListedOnce() throws IOException {
        // A watch page whose adaptive list repeats the muxed 360p as video only and adds a 720p video only
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // itag 134 is a video-only 360p that repeats the muxed itag 18's height, itag 136 is a
        // video-only 720p and itag 140 is audio only with height 0. stream escapes the codecs
        // quotes as JSON needs.
        byte[] html = ("<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":["
                + stream(18, "video/mp4", "avc1.42001E, mp4a.40.2", 360) + "],\"adaptiveFormats\":["
                + stream(134, "video/mp4", "avc1.4d401e", 360) + "," + stream(136, "video/mp4", "avc1.4d401f", 720)
                + "," + stream(140, "audio/mp4", "mp4a.40.2", 0) + "]}};</script>").getBytes(StandardCharsets.UTF_8);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        // The player appends the video id after "v=", so pointing this prefix at the local server
        // makes the tap load this page.
        AppConstants.WATCH_URL = "http://127.0.0.1:" + page.getAddress().getPort() + "/watch?v=";
        try {
            PlayerActivity player = (PlayerActivity) tapVideo("Lesson 2: Numbers");
            idleUntil(() -> player.exoPlayer != null);
            assertEquals(media(18), playing(player));
            // 360p appears once although both itag 18 and itag 134 have that height.
            assertEquals("360p\n720p\n", rows(player, R.id.exo_qualty));
            clickRow("720p");
            assertEquals(media(136), playing(player));
            // The video-only 720p entry is given the audio URL of itag 140, the page's only audio
            // stream.
            assertEquals(media(140), player.extractedFiles.get(136).getAudioUrl());
        } finally {
            // stop(0) frees the port at once, and because it sits in finally it runs even when an
            // assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void pageWithoutStreamsEndsInWebPlayerOnEmbedPage() {
        // This video's page gives no streams, so the player shows a web view on the embed URL and
        // never creates exoPlayer.
        PlayerActivity player = (PlayerActivity) tapVideo("Lesson 3: Colours");
        WebView web = player.findViewById(R.id.youtube_player_fragment);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(web instanceof MyWebView);
        assertEquals("https://www.youtube.com/embed/hBasicsL03z", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.youTubeLayout.getVisibility());
        assertNull(player.exoPlayer);

        // A failed image or script of the page leaves the player open
        WebViewClient client = shadowOf(web).getWebViewClient();
        // request(false) reports a failure of a resource other than the main frame; the error
        // argument is null because the check only concerns the request.
        client.onReceivedError(web, request(false), null);
        assertFalse(player.isFinishing());

        // A page with a certificate that fails its checks is not opened, whichever button is tapped
        boolean[] proceeded = new boolean[1];
        // The handler records a proceed call and ignores cancel, so proceeded[0] tells whether the
        // page would have opened.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://www.youtube.com/embed/hBasicsL03z"));
        // The SSL error raises an AlertDialog. Even its positive button must not lead to proceed.
        AlertDialog sslDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        sslDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !sslDialog.isShowing());
        assertFalse(proceeded[0]);
    }

    @Test
    public void webSourceOpensWebViewAndMissingIdCloses() {
        // This row has a web source, so the tap opens WebViewActivity instead of the player.
        Activity web = tapVideo("Guest talk: Hindi cinema");
        assertTrue(web instanceof WebViewActivity);
        assertEquals("https://www.youtube.com/embed/hBasicsWeb1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // This lesson has no video id. The player still opens, then shows a toast and finishes
        // itself.
        Activity player = tapVideo("Lesson 4: Recap");
        assertTrue(player instanceof PlayerActivity);
        assertEquals("Video Id not available.Try later", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void chatMessageSentUnderVideoShowsInList() {
        PlayerActivity player = (PlayerActivity) tapVideo("Lesson 1: Greetings");
        // The chat box becomes visible only once the chat for the video has loaded.
        idleUntil(() -> player.findViewById(R.id.chatEt).getVisibility() == View.VISIBLE);
        // nanoTime makes the text unique, so a message left in the store by an earlier run cannot
        // satisfy the wait.
        String message = "Namaste from test " + System.nanoTime();
        ((TextView) player.findViewById(R.id.chatEt)).setText(message);
        player.findViewById(R.id.send).performClick();
        View list = player.findViewById(R.id.recyclerView);
        idleUntil(() -> visibleTexts(list).contains(message));

        // A user name of spaces alone gets the "NA" avatar
        String fromBlankName = "Hello from a blank name " + System.nanoTime();
        // Writes straight to the video's messages path under a fresh push() key, as another user's
        // client would, with a user name of three spaces.
        FirebaseDatabase.getInstance().getReference("messages/video_" + player.video.getId()).push()
                .setValue(new ChatDetails(fromBlankName, System.currentTimeMillis(), false, false, false, "u-9", "   ", "Student"));
        idleUntil(() -> visibleTexts(list).contains(fromBlankName));

        // Changes to the chat settings keep one pair of listeners on the comments; leaving removes all
        int listening = listeners();
        DatabaseReference privacy = FirebaseDatabase.getInstance().getReference("threads/video_" + player.video.getId() + "/privacy");
        privacy.setValue(true);
        // Each change is awaited until it reaches chatState, so the next change and the count
        // check run only after the listeners have reacted.
        idleUntil(() -> player.chatState.privacy);
        privacy.setValue(false);
        idleUntil(() -> !player.chatState.privacy);
        assertEquals(listening, listeners());
        // Taking the screen through pause, stop and destroy must release its own four
        // registrations.
        lastOpened.pause().stop().destroy();
        assertEquals(listening - 4, listeners());
    }

    @Test
    public void micMonitorStopsWhilePausedAndStartsAgainOnResume() {
        PlayerActivity player = (PlayerActivity) tapVideo("Lesson 1: Greetings");
        // The timer exists only once microphone monitoring has started.
        idleUntil(() -> player.timer != null);
        Timer timerBeforePause = player.timer;
        lastOpened.pause();
        // Timer.schedule throws IllegalStateException on a cancelled Timer, so the exception
        // proves that pause cancelled this timer.
        assertThrows(IllegalStateException.class, () -> timerBeforePause.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        lastOpened.resume();
        // On resume the activity creates a fresh Timer rather than reusing the cancelled one.
        idleUntil(() -> player.timer != timerBeforePause);
        assertFalse(player.isFinishing());
    }

    /** As the seed user admitted to c-basics: opens Meera's live-class list and taps the video. */
    private Activity tapVideo(String title) {
        storeSeedLogin();
        // These permissions are granted before the screens open, so the screens find them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnrolledClass enrolled = fetchCourse("c-basics");
        // The teacher screen gets the first schedule of the stored course details together with
        // the enrolled class.
        Activity teacher = open(new Intent(app, TeacherDeatailActivity.class).putExtra("KEY_TEACHER",
                AppPreferences.getInstance(app).getCourseDetails().getSchedules().get(0)).putExtra("KEY_ENROLLED", enrolled));
        RecyclerView videos = findVideoList(teacher.getWindow().getDecorView());
        // Each position is scrolled to and the looper idled, because findViewByPosition gives null
        // for a row that has not been laid out.
        for (int i = 0; i < videos.getAdapter().getItemCount(); i++) {
            videos.scrollToPosition(i);
            idleUntil(() -> true);
            View row = videos.getLayoutManager().findViewByPosition(i);
            // Matching the title followed by its newline matches a text that ends in the title, so
            // "Lesson 1" would not match "Lesson 10".
            if (visibleTexts(row).contains(title + "\n")) {
                row.performClick();
                return followNextActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Only isForMainFrame varies; the URL names an image, so the request stands for a failed page
     * resource.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://i.ytimg.com/missing.jpg");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /** The listeners that the in-process chat store holds, from every screen. */
    private static int listeners() {
        try {
            // The count is read by reflection from the private registrations list of the database
            // instance that the tests use.
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is a VideoDetailsAdapter, giving
     * null if there is none. The loop condition also stops at views that are not ViewGroups.
     */
    private static RecyclerView findVideoList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof VideoDetailsAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findVideoList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds one format object: stream(18, ...) has itag 18 and a url of media(18), so a test can
     * tell from the playing URI which format was chosen.
     */
    private static String stream(int itag, String type, String codecs, int height) {
        return "{\"itag\":" + itag + ",\"mimeType\":\"" + type + "; codecs=\\\"" + codecs + "\\\"\",\"height\":" + height
                + ",\"bitrate\":128000,\"url\":\"" + media(itag) + "\"}";
    }

    private static String media(int itag) {
        return server.getBaseUrl() + "/files/media.mp3?itag=" + itag;
    }

    private static String playing(PlayerActivity player) {
        return player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Opens the quality or speed dialog from the player's controls; gives its rows. */
    private static String rows(PlayerActivity player, int button) {
        // The click is followed by one idle, so the dialog has laid out its rows before they are
        // read.
        player.findViewById(button).performClick();
        idleUntil(() -> true);
        return visibleTexts(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
    }

    /**
     * Searches the latest dialog for a row whose whole text is the given text, clicks it and
     * asserts that the click closed the dialog.
     */
    private static void clickRow(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).equals(text + "\n")) {
                list.getChildAt(i).performClick();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
