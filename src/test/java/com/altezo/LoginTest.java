package com.altezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.welrovel.onair.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HotelServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    HotelServer server;

    @Before
    public void start() throws Exception {
        server = HotelServer.start(443);
        Phone.grantStorage();
        Phone.wifi(true, true, "SeasideGuest");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void knownCodeOpensTheRemoteScreen() {
        Activity main = Phone.launch();
        ((EditText) main.findViewById(R.id.editCode)).setText("room1001");
        main.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        Phone.await(() -> (started[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null);
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", started[0].getComponent().getClassName());
        SharedPreferences prefs = Phone.app().getSharedPreferences("OnAirPrefs", 0);
        assertEquals("H1001", prefs.getString("hotelcode", ""));
        assertEquals("127.0.0.1", prefs.getString("sbb_address", ""));
        assertEquals("guest:seaside", prefs.getString("datastore_auth", ""));
        Activity remote = Phone.open(started[0]);
        assertNotNull(remote);
    }
}
