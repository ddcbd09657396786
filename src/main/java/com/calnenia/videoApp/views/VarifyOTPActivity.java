/*
 * Runs in one of two modes, chosen by the KEY_RESET extra, with the User parcel from KEY_USER. A
 * valid OTP goes to either the registration check or the reset check. After sign-up, a successful
 * check goes straight to login; in reset mode the reply is kept as resetUser and the password form
 * appears. submitPassword then sends the new password together with resetUser, and resendOtp asks
 * the server for a fresh code for the current mode. Every successful flow ends in openLogin, which
 * clears the task.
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
import com.calnenia.videoApp.utills.AppUtils;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Confirms an OTP sent to the user's mobile, either after sign-up or for a password reset. A
 * reset then takes the new password. Both end on LoginActivity.
 */
public class VarifyOTPActivity extends AppCompatActivity {
    /**
     * Kept as a field so the anonymous listeners can reach the activity, where this would mean the
     * listener.
     */
    Context context = this;
    private EditText otpInput, passwordInput, confirmPasswordInput;
    private Button verifyButton, updatePasswordButton;
    private TextView resendText;
    private View passwordLayout;
    private User user;
    private boolean forReset;
    // The reply of the reset OTP check; its token authorises the password update.
    private User resetUser;

    /**
     * Keys shared by both start methods and onCreate; both sides must use the same values.
     */
    private static String userExtra = "KEY_USER";
    private static String resetExtra = "KEY_RESET";

    /**
     * For a password reset: user is forgotPassword's data with the mobile set.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, VarifyOTPActivity.class);
        intent.putExtra(userExtra, user);
        intent.putExtra(resetExtra, true);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }

    /**
     * After sign-up: user carries the mobile, token and otpAuth from registration.
     */
    public static void startAfterSignUp(Context context, User user) {
        Intent intent = new Intent(context, VarifyOTPActivity.class);
        intent.putExtra(userExtra, user);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_varify_otp);
        user = getIntent().getParcelableExtra(userExtra);
        // startAfterSignUp leaves this extra out, so the false default selects the sign-up mode.
        forReset = getIntent().getBooleanExtra(resetExtra, false);

        otpInput = findViewById(R.id.otp);
        verifyButton = findViewById(R.id.verify);
        resendText = findViewById(R.id.resend);
        passwordLayout = findViewById(R.id.password_layout);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.confirm_password);
        updatePasswordButton = findViewById(R.id.update_password);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOtp();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });
        updatePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
    }

    private void submitOtp() {
        String otp = otpInput.getText().toString().trim();

        // The code must have at least four characters after trimming, so "123" is refused; its
        // content is not checked for digits.
        if (otp.isEmpty() || otp.length() < 4) {
            otpInput.setError("Please enter valid OTP");
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Verifying OTP..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // One listener serves both checks. forReset, read again on success, decides whether
            // the reply opens the password form or the login.
            OnUserActionListener listener = new OnUserActionListener() {
                @Override
                public void onFailure(String msg) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(User data) {
                    progressDialog.dismiss();
                    if (forReset) {
                        // Kept for submitPassword, whose update needs this reply; until a
                        // successful check, resetUser is null.
                        resetUser = data;
                        // Locking the code and hiding verify and resend leaves the password form
                        // as the only next step, so a later check cannot replace resetUser.
                        otpInput.setEnabled(false);
                        verifyButton.setVisibility(View.GONE);
                        resendText.setVisibility(View.GONE);
                        passwordLayout.setVisibility(View.VISIBLE);
                    } else {
                        openLogin();
                    }
                }
            };
            if (forReset) {
                // The reset check gets the mobile both inside user and as its own argument.
                User.varifyForgetPassword(context, user, user.mobile, otp, listener);
            } else {
                // The sign-up check reads the code from the user object, which already carries the
                // registration token and otpAuth.
                user.otp = otp;
                User.varifyOTPAfterRegistration(context, user, listener);
            }
        }
    }

    private void submitPassword() {
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (password.isEmpty() || password.length() < 5) {
            passwordInput.setError("Please enter at least 5 character password ");
        } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
            confirmPasswordInput.setError("Please confirm password");
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Updating password..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            User.updatePassword(context, resetUser, password, new OnUserActionListener() {
                @Override
                public void onFailure(String msg) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(User data) {
                    progressDialog.dismiss();
                    AppUtils.showLongToast(context, "Password updated, please login");
                    openLogin();
                }
            });
        }
    }

    /**
     * Purpose 1 sends the reset code; the registration purpose sends the token and otpAuth.
     */
    private void resendOtp() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The user the screen was opened with is passed, not resetUser, so a resend uses the
        // original data.
        User.resendOtp(context, forReset ? 1 : 0, user, new OnUserActionListener() {
            @Override
            public void onFailure(String msg) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(User data) {
                progressDialog.dismiss();
                AppUtils.showLongToast(context, "OTP sent again");
            }
        });
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // Clearing the task means Back on the login screen cannot return to this screen or to the
        // ones before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Bungee.slideLeft(context);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit slides right, the reverse of the slideLeft used by the
        // start methods.
        Bungee.slideRight(context);
    }
}
