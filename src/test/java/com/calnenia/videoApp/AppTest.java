package com.calnenia.videoApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenia.videoApp.pojos.DataListener;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once on 127.0.0.1 for
 * the whole run; the app's backend setting points at it. Helpers follow the app's own intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String SEED_MOBILE = "9876543210";
    public static final String SEED_PASSWORD = "learn123";

    protected static BackendServer server;
    private static long newUsers;
    private static Path externalStorage;
    protected Application app;
    /** The activity that open started last, to take it through pause, resume and destroy. */
    protected static ActivityController<? extends Activity> lastOpened;

    @Before
    public void startApp() throws IOException {
        // A device's external storage stays where it is from one start of the app to the next;
        // AppConstants keeps the app's folder there from the first time it loads.
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(externalStorage);
        if (server == null) {
            server = BackendServer.start(new File("stubs/backend/seed.json"));
        }
        AppConstants.BASE_URL = server.getBaseUrl();
        AppConstants.WATCH_URL = server.getBaseUrl() + "/watch?v=";
        app = RuntimeEnvironment.getApplication();
        // A device creates the app's content providers at start.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.onlinehindiclass.tedpermissionprovider");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and opens it as the system would. */
    protected Activity followNextActivity() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            lastOpened = Robolectric.buildActivity(type, intent).setup();
            return lastOpened.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Logs the seed's user in through the backend and stores the login as the app does. */
    protected User storeSeedLogin() {
        return storeLogin(SEED_MOBILE);
    }

    private User storeLogin(String mobile) {
        JsonObject reply = post("/v1/auth/login", "username=" + mobile + "&password=" + SEED_PASSWORD);
        User user = new Gson().fromJson(reply.get("data"), User.class);
        AppPreferences.getInstance(app).saveUserLogin(user);
        return user;
    }

    /** Registers and verifies a new user through the backend, and stores its login as the app does. */
    protected User storeNewUserLogin() {
        String mobile = String.valueOf(7000000000L + ++newUsers);
        JsonObject data = post("/v1/auth/register", "name=New+Learner&mobile=" + mobile + "&emailId=" + mobile
                + "%40example.com&password=" + SEED_PASSWORD).getAsJsonObject("data");
        post("/v1/auth/verify-mobile?authCode=" + data.get("token").getAsString(), "mobile=" + mobile
                + "&otpAuth=" + data.get("otpAuth").getAsString() + "&otp=" + server.lastOtp(mobile));
        return storeLogin(mobile);
    }

    /**
     * Fetches a course as the course list does: its list item from the server, then its details,
     * saved as the app saves them before it opens the course.
     */
    protected EnrolledClass fetchCourse(String id) {
        EnrolledClass[] course = new EnrolledClass[1];
        boolean[] saved = new boolean[1];
        EnrolledClass.getEnrolledClass(app, 1, new CourseListener() {
            @Override
            public void onEnrolledListReceived(List<EnrolledClass> classes) {
                for (EnrolledClass c : classes) {
                    if (id.equals(c.getId())) course[0] = c;
                }
            }
        });
        idleUntil(() -> course[0] != null);
        CourseDetails.getCourseDetails(app, course[0], new CourseListener() {
            @Override
            public void onCourseDetailsReceived(CourseDetails details) {
                AppPreferences.getInstance(app).saveCourseDetails(details.getData().getCourse());
                saved[0] = true;
            }
        });
        idleUntil(() -> saved[0]);
        return course[0];
    }

    private static class CourseListener implements DataListener {
        public void onCourseDetailsReceived(CourseDetails courseDetails) {
        }

        public void onEnrolledListReceived(List<EnrolledClass> classes) {
        }

        public void onFailed() {
        }
    }

    protected static JsonObject post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
