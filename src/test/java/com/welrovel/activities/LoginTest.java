/*
 * Checks logging in from the main screen's code field: a known code opens the remote for the
 * screen size and saves the room's settings to the preferences, while short, refused or
 * unreachable codes and missing or other Wi-Fi keep the user on the main screen with a toast or
 * alert.
 */
package com.welrovel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostedTest;
import standin.Phone;

public class LoginTest extends HostedTest {

    @Test
    public void knownCodeSavesTheRoomAndOpensThePhoneRemote() {
        // Besides the code, the login stores the hotel code, server and box addresses, data store
        // login, port, a command and a panel flag.
        typeAndLogIn("room1001");
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals("room1001", prefs().getString("code", ""));
        assertEquals("H1001", prefs().getString("hotelcode", ""));
        assertEquals("hotels.vendor.example", prefs().getString("server_address", ""));
        assertEquals("127.0.0.1", prefs().getString("sbb_address", ""));
        assertEquals("guest:seaside", prefs().getString("datastore_auth", ""));
        assertEquals("443", prefs().getString("home_port", ""));
        assertEquals("src_hdmi1", prefs().getString("cmd1", ""));
        assertTrue(prefs().getBoolean("dvd_panel", false));
    }

    @Test
    @Config(qualifiers = "large")
    public void keyboardSendOpensTheTabletRemote() {
        Activity main = Phone.launch();
        EditText code = main.findViewById(R.id.editCode);
        code.setText("room1001");
        // The keyboard's send action logs in like the button does, and on a large screen opens
        // OnAirNavi.
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("com.welrovel.onair.activities.OnAirNavi", nextStarted().getComponent().getClassName());
    }

    @Test
    public void codesThatCannotLogIn() {
        // room100 has seven characters, one fewer than the accepted codes, and fails with
        // validation_error.
        typeAndLogIn("room100");
        Phone.settle(100);
        assertEquals(Phone.app().getString(R.string.validation_error), ShadowToast.getTextOfLatestToast());

        prefs().edit().putString("code", "room1001").commit();
        // A refused code gives auth_error and removes the code saved before.
        typeAndLogIn("gone0000");
        Phone.await(() -> Phone.app().getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().contains("code"));
        ShadowToast.reset();
        // Eight characters with a space end not in validation_error but in auth_error.
        typeAndLogIn("room 100");
        Phone.await(() -> Phone.app().getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, even a known code ends in validation_error and no screen
        // starts.
        server.stop();
        ShadowToast.reset();
        typeAndLogIn("room1001");
        Phone.await(() -> Phone.app().getString(R.string.validation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void wifiOffOrNotConnectedShowsTheWifiError() {
        Phone.wifi(false, false, "SeasideGuest");
        typeAndLogIn("room1001");
        assertEquals(Phone.app().getString(R.string.wifi_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowAlertDialog.reset();
        // Wi-Fi in the (true, false) state gives the same alert, and no code is saved even after
        // settling.
        Phone.wifi(true, false, "SeasideGuest");
        typeAndLogIn("room1001");
        assertEquals(Phone.app().getString(R.string.wifi_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.settle(300);
        assertFalse(prefs().contains("code"));
    }

    @Test
    public void otherNetworkAsksBeforeOpeningTheRemote() {
        // On a network other than the room's, login warns with the expected network's name and
        // waits; only the positive button opens the remote.
        Phone.wifi(true, true, "CoffeeShop");
        typeAndLogIn("room1001");
        String warningText = Phone.app().getString(R.string.wifi_warn, "SeasideGuest");
        Phone.await(() -> warningText.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
    }
}
