/*
 * Drives login, sign-up, OTP verification, password reset and a forced logout through the real
 * screens against the test backend. Each OTP the tests type is read back from server.lastOtp. fill
 * sets a field and clears its error, so every error checked comes from the latest click.
 * nextStarted and awaitToast poll until the app has started an activity or shown a given toast.
 * Two checks read library state through reflection: Volley's list of finished listeners, and the
 * OkHttp dispatcher behind RetrofitClient.
 */
package com.calnenia.videoApp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.pojos.OnUserActionListener;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppVolleyController;
import com.calnenia.videoApp.utills.RetrofitClient;
import com.android.volley.RequestQueue;
import com.onlinehindiclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

public class SignInTest extends AppTest {
    /**
     * The order matches each row of values in the sign-up tests: name, email, mobile, password,
     * confirm password.
     */
    private static final int[] SIGN_UP_FIELDS = {R.id.username, R.id.email, R.id.mobile, R.id.password, R.id.confirm_password};

    private static void fill(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        // Clearing the old error means the assertion after the next click only sees errors from
        // that click.
        field.setError(null);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void assertErrorOn(Activity screen, int id) {
        assertNotNull(((EditText) screen.findViewById(id)).getError());
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // A one-element array holds the intent, because a lambda cannot assign a local variable.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Activity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void badFieldsShowTheirErrorAndSendNothing() {
        Activity login = openLogin();
        // With every field empty, the username field is marked.
        click(login, R.id.login);
        assertErrorOn(login, R.id.username);
        // "98765x" is neither a mobile number nor an email, so the username is refused again.
        fill(login, R.id.username, "98765x");
        fill(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertErrorOn(login, R.id.username);
        fill(login, R.id.username, SEED_MOBILE);
        // A valid mobile with the three-letter password marks the password field instead.
        fill(login, R.id.password, "abc");
        click(login, R.id.login);
        assertErrorOn(login, R.id.password);
        fill(login, R.id.username, "asha@example.com");
        // Forgot password refuses this email form of the username and marks the username field.
        click(login, R.id.forgot_password);
        assertErrorOn(login, R.id.username);

        click(login, R.id.register);
        Activity signUp = followNextActivity();
        String mobile = "6123400009";
        // Row i breaks only field i: empty name, email without a dotted domain, five-digit mobile,
        // short password, then a confirmation that differs.
        String[][] cases = {
                {"", "new@learner.example", mobile, "secret1", "secret1"},
                {"New Learner", "new@learner", mobile, "secret1", "secret1"},
                {"New Learner", "new@learner.example", "61234", "secret1", "secret1"},
                {"New Learner", "new@learner.example", mobile, "abc", "abc"},
                {"New Learner", "new@learner.example", mobile, "secret1", "secret2"}};
        for (int bad = 0; bad < cases.length; bad++) {
            for (int f = 0; f < SIGN_UP_FIELDS.length; f++) {
                fill(signUp, SIGN_UP_FIELDS[f], cases[bad][f]);
            }
            click(signUp, R.id.register);
            for (int f = 0; f < SIGN_UP_FIELDS.length; f++) {
                // Exactly one field carries an error, the one the row broke; every other field has
                // none.
                assertEquals(f == bad, ((EditText) signUp.findViewById(SIGN_UP_FIELDS[f])).getError() != null);
            }
        }
        idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No OTP was issued for the mobile, so no sign-up request reached the server.
        assertNull(server.lastOtp(mobile));
    }

    @Test
    public void signUpWithItsOtpThenLoginReachesHome() {
        // Starting from the launcher intent exercises the real path from the first screen to
        // login.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = followNextActivity();
        click(login, R.id.register);
        Activity signUp = followNextActivity();
        String mobile = "6123400001";
        // The email embeds the mobile, so each sign-up uses an address of its own.
        String[] values = {"New Learner", "signup." + mobile + "@example.com", mobile, "secret1", "secret1"};
        for (int f = 0; f < SIGN_UP_FIELDS.length; f++) {
            fill(signUp, SIGN_UP_FIELDS[f], values[f]);
        }
        click(signUp, R.id.register);
        Activity otp = followNextActivity();
        assertTrue(otp instanceof VarifyOTPActivity);

        // Verifying with an empty code marks the OTP field without sending anything.
        click(otp, R.id.verify);
        assertErrorOn(otp, R.id.otp);
        resendThenTryTheReplacedOtp(otp, mobile);
        // After the refused OTP no screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The latest OTP for this mobile is the one the resend issued.
        fill(otp, R.id.otp, server.lastOtp(mobile));
        click(otp, R.id.verify);

        login = followNextActivity();
        assertTrue(login instanceof LoginActivity);
        // Logging in with the email works as well as with the mobile.
        fill(login, R.id.username, values[1]);
        fill(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertEquals(MainCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        User stored = AppPreferences.getInstance(app).getUserLogin();
        // The stored login carries the mobile used at sign-up and a session token.
        assertEquals(mobile, stored.mobile);
        assertNotNull(stored.token);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity login = openLogin();
        fill(login, R.id.username, SEED_MOBILE);
        fill(login, R.id.password, "wrong-password");
        click(login, R.id.login);
        // The toast shows the server's own message.
        awaitToast("Invalid username or password");
        assertNull(shadowOf(app).getNextStartedActivity());
        // No login was stored.
        assertNull(AppPreferences.getInstance(app).getUserLogin());
        // The request queue keeps one listener however often the app reaches it
        assertEquals(1, finishedListeners());
    }

    @Test
    public void passwordResetViaOtpLetsTheUserLogInWithTheNewPassword() {
        String mobile = storeNewUserLogin().mobile;
        // The login is cleared so the screens behave as for a user who has not signed in.
        AppPreferences.getInstance(app).saveUserLogin(null);
        Activity login = openLogin();
        fill(login, R.id.username, mobile);
        click(login, R.id.forgot_password);
        Activity otp = followNextActivity();
        assertTrue(otp instanceof VarifyOTPActivity);

        resendThenTryTheReplacedOtp(otp, mobile);
        // The new-password fields stay hidden until an OTP has been verified.
        assertEquals(View.GONE, otp.findViewById(R.id.password_layout).getVisibility());
        fill(otp, R.id.otp, server.lastOtp(mobile));
        click(otp, R.id.verify);
        idleUntil(() -> otp.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);

        fill(otp, R.id.password, "fresh12");
        // The confirmation differs from the password, so the update is refused before it is sent.
        fill(otp, R.id.confirm_password, "fresh13");
        click(otp, R.id.update_password);
        assertErrorOn(otp, R.id.confirm_password);
        fill(otp, R.id.confirm_password, "fresh12");
        click(otp, R.id.update_password);

        login = followNextActivity();
        assertTrue(login instanceof LoginActivity);
        fill(login, R.id.username, mobile);
        fill(login, R.id.password, "fresh12");
        click(login, R.id.login);
        assertEquals(MainCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unauthorisedReplyLogsOutToLoginAlone() {
        User stale = new User();
        // The server does not recognise this token, so the home screen's first request is answered
        // as unauthorised.
        stale.token = "not-a-session";
        AppPreferences.getInstance(app).saveUserLogin(stale);
        Robolectric.buildActivity(MainCategoryActivity.class).setup();

        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking leaves other flags aside and checks that both NEW_TASK and CLEAR_TASK are set,
        // so login becomes the only screen.
        int alone = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(alone, next.getFlags() & alone);
        assertNull(AppPreferences.getInstance(app).getUserLogin());
        // My Courses reloading after the logout hears of it as a failure
        boolean[] failed = new boolean[1];
        User.getUserDetails(app, new OnUserActionListener() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFailure(String message) {
                failed[0] = true;
            }
        }, true);
        // It is asserted with no wait in between, so onFailure was called before getUserDetails
        // returned.
        assertTrue(failed[0]);
        // Lets the home screen's other requests answer here, not in a later test.
        OkHttpClient client = (OkHttpClient) RetrofitClient.buildRetrofit(app).callFactory();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        idleUntil(() -> true);
    }

    private static int finishedListeners() {
        try {
            // mFinishedListeners is a private field of Volley's RequestQueue, read through
            // reflection.
            Field listeners = RequestQueue.class.getDeclaredField("mFinishedListeners");
            listeners.setAccessible(true);
            return ((List<?>) listeners.get(AppVolleyController.getInstance().getRequestQueue())).size();
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as a test failure, not an error.
            throw new AssertionError(e);
        }
    }

    /** Asks for a new OTP, then sends the one it replaced, which the server refuses. */
    private void resendThenTryTheReplacedOtp(Activity otp, String mobile) {
        // The current OTP is taken before the resend, so it is the one the resend replaces.
        String first = server.lastOtp(mobile);
        click(otp, R.id.resend);
        awaitToast("OTP sent again");
        fill(otp, R.id.otp, first);
        click(otp, R.id.verify);
        awaitToast("Invalid OTP");
    }
}
