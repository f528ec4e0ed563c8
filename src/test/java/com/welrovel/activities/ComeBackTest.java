/*
 * Checks what happens when the logged-in remote is paused and resumed, and when the app is
 * launched again after a login. With a working saved code the remote reconnects behind a progress
 * dialog and stays; without one the main screen opens and the remote finishes.
 */
package com.welrovel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostedTest;
import standin.Phone;

public class ComeBackTest extends HostedTest {

    @Test
    public void resumedRemoteReconnectsInPlace() {
        ActivityController<? extends Activity> remote = loggedInScreen("room1001");
        remote.pause().resume();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog must close on its own, with no new screen started.
        Phone.await(() -> !progress.isShowing());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(remote.get().isFinishing());
    }

    @Test
    public void withoutAWorkingCodeTheMainScreenOpens() {
        ActivityController<? extends Activity> remote = loggedInScreen("room1001");
        // Clearing all preferences removes the saved code before the resume.
        prefs().edit().clear().commit();
        remote.pause().resume();
        Phone.settle(100);
        assertEquals(OnAirActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(remote.get().isFinishing());

        remote = loggedInScreen("room1001");
        // A code the server refuses gives the auth_error toast before the main screen opens.
        prefs().edit().putString("code", "gone0000").commit();
        remote.pause().resume();
        Phone.await(() -> Phone.app().getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OnAirActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(remote.get().isFinishing());
    }

    @Test
    public void neverLogoutGoesStraightToTheRemote() {
        typeAndLogIn("room1002");
        // Takes the remote started by the login so the next assertion sees only the start caused
        // by the new launch.
        nextStarted();
        Phone.launch();
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
    }
}
