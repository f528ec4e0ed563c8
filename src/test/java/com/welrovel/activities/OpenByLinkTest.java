package com.welrovel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.altezo.OnAirController;
import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.HostedTest;
import standin.Phone;

public class OpenByLinkTest extends HostedTest {

    /**
     * Resolves which of the app's activities takes the view link and opens it there.
     */
    private static void open(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        link.setComponent(Phone.app().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Phone.open(link);
    }

    @Test
    public void linkStoresItsDataAndLogsIn() {
        String more = "{\"offer\":\"spa\",\"room\":\"101\"}";
        // more carries the JSON Base64-encoded; the controller is expected to hold it decoded.
        open("hotelonair://open?code=room1001&more=" + Base64.getEncoder().encodeToString(more.getBytes(StandardCharsets.UTF_8)));

        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals(more, new OnAirController(Phone.app()).moreJson.getValue());
        assertEquals("room1001", prefs().getString("code", ""));
    }

    @Test
    public void linksWithoutACodeOrWithDataThatIsNotBase64() {
        // Links with no code or an empty code start nothing.
        open("hotelonair://open");
        open("hotelonair://open?code=");
        Phone.settle(300);
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        // more=abcde is not valid Base64, yet the login still opens the remote and moreJson is
        // left empty.
        open("hotelonair://open?code=room1001&more=abcde");
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals("", new OnAirController(Phone.app()).moreJson.getValue());
    }

    @Test
    public void linkWithWifiOffShowsTheWifiError() {
        Phone.wifi(false, false, "SeasideGuest");
        // With Wi-Fi off, a link gets the wifi_err alert and starts no screen.
        open("hotelonair://open?code=room1001");
        String wifiError = Phone.app().getString(R.string.wifi_err);
        Phone.await(() -> wifiError.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }
}
