/*
 * Tests of Login. A successful sign-in lands on GetCoins with the server balance, stores the phone
 * and gift flag, arms the daily reminder alarm and starts ActivityBuy. An empty phone is refused.
 * A launch while already signed in skips sign-in and forwards to the page named in the opnePage
 * preference, clearing it. Logout from the drawer clears the user id.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;

public class LoginTest extends AppTest {

    @Test
    public void newUserSignsInAndLandsOnGetCoinsWithServerBalance() {
        GetCoins coins = signIn("989350000001");
        assertEquals("50", ((TextView) coins.findViewById(R.id.lbl_coin_count)).getText().toString());
        assertEquals("989350000001", GlobalFunctions.getPhone());
        assertEquals("1", GlobalFunctions.getStringPreference("gift"));

        ShadowAlarmManager.ScheduledAlarm daily = shadowOf((AlarmManager) coins.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // The daily alarm repeats every AlarmManager.INTERVAL_DAY and targets
        // ReminderServiceOpenApp.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        assertEquals(ReminderServiceOpenApp.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(ActivityBuy.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyPhoneIsRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("لطفا شماره تلفن خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The user id stays empty, so nothing was stored.
        assertTrue(GlobalFunctions.getUserId().isEmpty());
    }

    @Test
    public void aSignedInLaunchSkipsSignInAndOpensThePageTheNotificationStored() {
        signIn("989350000002");
        // "buyCoin" forwards to buyCoinBazar. The preference is emptied after being read.
        GlobalFunctions.updateSharedPreferencesString("opnePage", "buyCoin");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(buyCoinBazar.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", GlobalFunctions.getStringPreference("opnePage"));

        // It has to be set again because the first launch cleared it. "logCoinUnFollow" forwards
        // to LogUnFollow.
        GlobalFunctions.updateSharedPreferencesString("opnePage", "logCoinUnFollow");
        Robolectric.buildActivity(Login.class).setup();
        assertEquals(LogUnFollow.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerClearsTheUserAndReturnsToLogin() {
        GetCoins coins = signIn("989350000003");
        coins.findViewById(R.id.ll_menuExit).performClick();
        assertEquals("", GlobalFunctions.getUserId());
        assertTrue(coins.isFinishing());
        follow(Login.class);
    }
}
