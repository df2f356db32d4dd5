/*
 * Builds the Login screen under Robolectric against the configured server and prints its txt_login
 * text, showing that the app starts.
 */
package com.jaldafen.ozvbazdidgir;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

/**
 * The start command's example, kept out of the test run: with the app server stand-in running, it
 * points Configs.serverBaseUrl at it (-Dserver=...) and launches Login, as the device's launcher
 * would. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Without -Dserver, the default local address on port 8080 is used.
        Configs.serverBaseUrl = System.getProperty("server", "http://127.0.0.1:8080/");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("Login is showing: " + ((TextView) login.findViewById(R.id.txt_login)).getText());
    }
}
