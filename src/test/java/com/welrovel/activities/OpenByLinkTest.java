package com.welrovel.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.altezo.OnAirController;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.HostedTest;
import standin.Phone;

public class OpenByLinkTest extends HostedTest {

    @Test
    public void linkStoresItsDataAndLogsIn() {
        String more = "{\"offer\":\"spa\",\"room\":\"101\"}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hotelonair://open?code=room1001&more="
                + Base64.getEncoder().encodeToString(more.getBytes(StandardCharsets.UTF_8))));
        link.setComponent(Phone.app().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Phone.open(link);

        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals(more, new OnAirController(Phone.app()).moreJson.getValue());
        assertEquals("room1001", prefs().getString("code", ""));
    }
}
