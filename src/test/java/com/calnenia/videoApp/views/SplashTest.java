/*
 * Starts the Splash screen and checks where it goes next: to LoginActivity when no login is
 * stored, and to MainCategoryActivity once a seeded login is stored.
 */
package com.calnenia.videoApp.views;

import static org.junit.Assert.assertTrue;

import com.calnenia.videoApp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

    @Test
    public void newInstallLandsOnLogin() {
        Robolectric.buildActivity(Splash.class).setup();
        assertTrue(followNextActivity() instanceof LoginActivity);
    }

    @Test
    public void storedLoginGoesStraightHome() {
        storeSeedLogin();
        Robolectric.buildActivity(Splash.class).setup();
        assertTrue(followNextActivity() instanceof MainCategoryActivity);
    }
}
