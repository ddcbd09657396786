/*
 * Tests MyFirebaseMessagingService by passing it data messages built from key and value pairs and
 * reading what the Robolectric notification manager then holds. receive asserts that exactly one
 * notification was posted on the default channel, and returns its content intent after a round
 * trip through a Parcel. Some tests then open that intent and tap it, expecting the player to
 * start or a PDF to download. Others check that nothing is posted without a login and that a new
 * token reaches the user record on the backend.
 */
package com.calnenia.videoApp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.exoplayer_impl.PlayerActivity;
import com.calnenia.videoApp.pojos.OnUserActionListener;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.views.MainCategoryActivity;
import com.calnenia.videoApp.views.NotificationDetailsActivityDownloads;
import com.calnenia.videoApp.views.NotificationDetailsActivityVideo;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onlinehindiclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void headingMessageOpensHome() {
        storeSeedLogin();
        // A message with a "heading" key leads to the home screen with the notification flag set.
        Intent opens = receive("heading", "New batch starts Monday", "description", "Enrol now");
        assertEquals(MainCategoryActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("KEY_NOTIFICATION_HOME", false));
    }

    @Test
    public void videoMessageOpensVideoWhoseTapPlaysIt() {
        storeSeedLogin();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A videoId together with courseId and sectionId leads to the video details screen.
        Intent opens = receive("videoId", "v-b1", "courseId", "c-basics", "sectionId", "t-meera", "title", "Lesson 1: Greetings");
        assertEquals(NotificationDetailsActivityVideo.class.getName(), opens.getComponent().getClassName());

        Activity screen = open(opens);
        assertEquals("Lesson 1: Greetings", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.mainView).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands each started intent over once, so it is kept in the array
        // as soon as it appears.
        idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void downloadMessageOpensNoteWhoseTapDownloadsIt() {
        storeSeedLogin();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent opens = receive("downloadId", "n-b3", "courseId", "c-basics", "sectionId", "t-rahul", "title", "Market phrases",
                "description", "Phrases for shopping");
        assertEquals(NotificationDetailsActivityDownloads.class.getName(), opens.getComponent().getClassName());

        Activity screen = open(opens);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("Phrases for shopping"));
        // The file is deleted first, so a length above zero proves that this tap wrote it.
        File file = new File(AppConstants.appStoragePath, "Market phrases_n-b3c-basicsnull.pdf");
        file.delete();
        screen.findViewById(R.id.mainView).performClick();
        idleUntil(() -> "Market phrases Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
    }

    @Test
    public void nothingIsPostedWithoutLogin() {
        // No login is stored here, so the service must post nothing.
        service().onMessageReceived(message("heading", "New batch starts Monday"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void newTokenIsSentWithUserDetails() throws Exception {
        // The returned user's token is used below as the auth code for reading the record
        // directly.
        User user = storeNewUserLogin();
        service().onNewToken("token-from-push-service");
        boolean[] done = new boolean[1];
        // The test waits for a user-details request to finish before it reads the record.
        User.getUserDetails(app, new OnUserActionListener() {
            @Override
            public void onSuccess(User u) {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        }, false);
        idleUntil(() -> done[0]);
        // Reads the user record straight from the backend and checks fcm_id, so the check does not
        // depend on what the app caches.
        try (InputStream in = new URL(server.getBaseUrl() + "/v1/users/me?authCode=" + user.token).openStream()) {
            JsonObject me = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("token-from-push-service", me.getAsJsonObject("data").get("fcm_id").getAsString());
        }
    }

    /** Hands the service a data message and returns what the one notification it posts opens, parcelled as it is sent. */
    private Intent receive(String... pairs) {
        service().onMessageReceived(message(pairs));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        // The channel id must match the app's default notification channel string.
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.get(0).getChannelId());
        Parcel parcel = Parcel.obtain();
        shadowOf(posted.get(0).contentIntent).getSavedIntent().writeToParcel(parcel, 0);
        // The Parcel is rewound before reading, so the intent is rebuilt with its extras as they
        // would be delivered.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private MyFirebaseMessagingService service() {
        // Each call builds and creates a new service instance.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments come as key, value, key, value. An odd count throws on the last key, and a
     * repeated key keeps its last value.
     */
    private static RemoteMessage message(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage("push-sender", data);
    }
}
