package com.calnenia.videoApp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start command (see README), not a test: launches the manifest's launcher activity
 * against the backend stand-in, runs the main looper past the splash and prints the screen that
 * the app reaches.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        System.out.println("Backend stand-in: " + server.getBaseUrl());
        Activity screen = followNextActivity();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(visibleTexts(screen.getWindow().getDecorView()));
    }
}
