/*
 * Checks the typed credentials locally, then sends them with User.createLoginRequest behind a
 * progress dialog that cannot be cancelled. A success stores the reply's data in AppPreferences,
 * opens MainCategoryActivity and closes this screen. The forgot-password link reuses the username
 * field as a mobile number and calls User.forgotPassword. It passes the reply, with that mobile
 * filled in, to VarifyOTPActivity in reset mode. The register link swaps this screen for
 * RegistrationActivity, and the static logout clears the stored login and course from anywhere
 * that has a Context.
 */
package com.calnenia.videoApp.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.OnUserActionListener;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Signs in with a mobile number or email and a password, and starts a password reset for a
 * mobile number.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Kept as a field so the anonymous click and reply listeners can reach the activity; inside
     * them, this would mean the listener.
     */
    Context context = this;
    private EditText usernameInput, passwordInput;
    private Button loginButton;
    private TextView registerText, forgotPasswordText;

    /**
     * Drops the stored login and course, then leaves LoginActivity as the only screen.
     */
    public static void logout(Context context) {
        AppPreferences.getInstance(context).saveUserLogin(null);
        AppPreferences.getInstance(context).clearCourseDetails();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a caller start the activity from a Context that is not an Activity, which
        // Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        registerText = findViewById(R.id.register);
        forgotPasswordText = findViewById(R.id.forgot_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, RegistrationActivity.class));
                Bungee.slideLeft(context);
                // Finishing this screen means Back on the registration screen does not return to
                // the login form.
                finish();
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForgotPassword();
            }
        });
    }

    private static boolean isValidMobile(String mobile) {
        // The whole string must match: an optional leading plus sign, then ten or more digits with
        // no upper limit. For example "+919876543210" and "9876543210" pass, while "98765 43210"
        // fails on the space and "987654321" has only nine digits.
        return mobile.matches("\\+?[0-9]{10,}");
    }

    private void submitLogin() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // A username passes if it reads as a mobile number or, by RegistrationActivity's check, as
        // an email. Only the first failing field gets an error, so the password is checked only
        // once the username passes.
        if (username.isEmpty() || !(isValidMobile(username) || RegistrationActivity.isValidEmail(username))) {
            usernameInput.setError("Please enter valid mobile number or email");
        } else if (password.isEmpty() || password.length() < 5) {
            passwordInput.setError("Please enter at least 5 character password ");
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Login in progress..");
            // The user cannot dismiss the dialog, which stops a second tap from sending another
            // request; each reply path dismisses it first.
            progressDialog.setCancelable(false);
            progressDialog.show();
            User.createLoginRequest(context, username, password, new OnUserActionListener() {
                @Override
                public void onFailure(String msg) {
                    progressDialog.dismiss();
                    // Server messages are already shown; only a parse failure comes with a message.
                    if (!msg.isEmpty()) {
                        AppUtils.showLongToast(context, msg);
                    }
                }

                @Override
                public void onSuccess(User user) {
                    progressDialog.dismiss();
                    // The reply is the whole envelope; its data is the user with the token.
                    AppPreferences.getInstance(context).saveUserLogin(user.data);
                    MainCategoryActivity.start(context);
                    // Finishing removes the login form from the back stack once the user is signed
                    // in.
                    finish();
                }
            });
        }
    }

    /**
     * The registered mobile is taken from the username field. A reset code comes back and the
     * OTP screen finishes the reset.
     */
    private void submitForgotPassword() {
        // Final because the success listener below reads it.
        final String mobile = usernameInput.getText().toString().trim();

        // Only a mobile number starts a reset; an email in the field is refused here even though
        // the login accepts one.
        if (!isValidMobile(mobile)) {
            usernameInput.setError("Please enter registered mobile number");
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            User.forgotPassword(context, mobile, new OnUserActionListener() {
                @Override
                public void onFailure(String msg) {
                    // A failure only closes the dialog; no message is shown from here.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(User data) {
                    progressDialog.dismiss();
                    // The mobile is copied onto the reply because VarifyOTPActivity's reset check
                    // reads it from user.mobile.
                    data.mobile = mobile;
                    VarifyOTPActivity.start(context, data);
                }
            });
        }
    }
}
