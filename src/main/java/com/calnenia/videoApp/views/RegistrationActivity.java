/*
 * Collects sign-up details, checks them on the device, and submits them with
 * User.createRegistrationRequest. submitRegistration trims each field and stops at the first one
 * that fails, setting an error on that input only. Valid input is wrapped in a User and sent while
 * a progress dialog blocks the screen. The reply decides whether the user goes to login or to OTP
 * verification; the login link and the back press slide out with Bungee.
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

import com.airbnb.lottie.LottieAnimationView;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.OnUserActionListener;
import com.calnenia.videoApp.pojos.User;

import spencerstudios.com.bungeelib.Bungee;

public class RegistrationActivity extends AppCompatActivity {
    Context context = this;
    private EditText nameInput, emailInput, mobileInput, passwordInput, confirmPasswordInput;
    private Button registerButton;
    private TextView loginHereText;
    private LottieAnimationView progressAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        nameInput = findViewById(R.id.username);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.confirm_password);
        registerButton = findViewById(R.id.register);
        loginHereText = findViewById(R.id.login_here);
        progressAnimation = findViewById(R.id.registration_progress);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });
        loginHereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LoginActivity.class));
                Bungee.slideRight(context);
                finish();
            }
        });
    }

    public static boolean isValidEmail(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(expression);
    }

    /**
     * Fields are checked in screen order and only the first failure is reported, so fixing one
     * field can reveal the next error on the following tap.
     */
    private void submitRegistration() {
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (name.isEmpty()) {
            nameInput.setError("Please enter full Name");
        } else if (email.isEmpty() || !isValidEmail(email)) {
            emailInput.setError("Please enter valid email address");
        } else if (mobile.isEmpty() || mobile.length() < 10) {
            mobileInput.setError("Please enter valid mobile number");
        } else if (password.isEmpty() || password.length() < 5) {
            passwordInput.setError("Please enter at least 5 character password ");
        } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
            confirmPasswordInput.setError("Please confirm password");
        } else {
            User user = new User();
            user.password = password;
            user.email = email;
            user.mobile = mobile;
            user.name = name;
            // Not cancelable, so the user cannot dismiss it or submit again until a callback
            // closes it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Registration in progress..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            User.createRegistrationRequest(context, user, new OnUserActionListener() {
                @Override
                public void onFailure(String msg) {
                    progressDialog.dismiss();

                }

                @Override
                public void onSuccess(User user) {
                    progressDialog.dismiss();
                    // A status of 2 sends the user to the login screen, while any other status
                    // opens OTP verification with the returned user.
                    if (user.status == 2) {
                        startActivity(new Intent(context, LoginActivity.class));
                        Bungee.slideLeft(context);
                        finish();
                    } else {

                        VarifyOTPActivity.startAfterSignUp(context, user);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideRight(context);
    }
}
