package com.welrovel.onair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welrovel.activities.OnAirActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.HostedTest;
import standin.Phone;

public class LogoutTest extends HostedTest {

    private void confirmAndSeeTheMainScreen(Activity remote) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Phone.app().getString(R.string.logout_press), shadowOf(ask).getMessage());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("never_logout"));
        assertEquals(OnAirActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(remote.isFinishing());
    }

    @Test
    public void logoutAsksThenOpensTheMainScreen() {
        Activity remote = logIn("room1001");
        remote.findViewById(R.id.logout).performClick();
        confirmAndSeeTheMainScreen(remote);
    }

    @Test
    public void neverLogoutRoomNeedsAnEightSecondHold() {
        Activity remote = logIn("room1003");
        View logout = remote.findViewById(R.id.logout);
        Phone.hold(logout, Duration.ofSeconds(1));
        assertEquals(Phone.app().getString(R.string.func_unavail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(prefs().getBoolean("never_logout", false));
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        Phone.hold(logout, Duration.ofSeconds(8));
        confirmAndSeeTheMainScreen(remote);
    }
}
