package com.welrovel.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.HostedTest;
import standin.Phone;

public class StatusReportTest extends HostedTest {

    @Test
    public void remoteResumePostsOnceThenTheServicePostsEveryInterval() throws Exception {
        logIn("room1002");
        Phone.await(() -> server.statuses.size() == 1);
        JSONObject status = server.statuses.get(0);
        assertEquals("H1001", status.getString("hotelcode"));
        assertEquals("102", status.getJSONObject("status").getString("room_number"));
        assertEquals("SeasideGuest", status.getJSONObject("status").getString("ssid"));
        assertEquals("1.0", status.getJSONObject("status").getString("app_version"));

        // The remote screen's resume started the service, which posts every 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.await(() -> server.statuses.size() == 2);
        // A resume 2 s later starts it again: the interval starts over, with one task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.app().startService(new Intent(Phone.app(), BackgroundSendStatus.class));
        Phone.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Phone.settle(500);
        assertEquals(2, server.statuses.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.await(() -> server.statuses.size() == 3);
    }

    @Test
    public void intervalZeroPostsNothing() {
        logIn("room1001");
        Robolectric.buildService(BackgroundSendStatus.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Phone.settle(500);
        assertEquals(0, server.statuses.size());
    }
}
