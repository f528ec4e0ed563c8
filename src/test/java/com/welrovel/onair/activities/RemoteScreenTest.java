package com.welrovel.onair.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.altezo.OnAirController;
import com.welrovel.activities.OnAirActivity;
import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.HostedTest;
import standin.Phone;

public class RemoteScreenTest extends HostedTest {
    private Activity remote;
    private WebView web;

    private ShadowWebView remoteScreen(String code) {
        remote = logIn(code);
        web = remote.findViewById(R.id.webview);
        return shadowOf(web);
    }

    @Test
    public void loadsTheHotelWebAppWithTheRoomsBridges() {
        ShadowWebView page = remoteScreen("room1001");
        assertEquals("https://guest:seaside@hotels.vendor.example:443/onair/H1001/_design/webapp/index.html", page.getLastLoadedUrl());
        OnAirController.SettingsBridge board = (OnAirController.SettingsBridge) page.getJavascriptInterface("BoardSystemConfiguration");
        assertEquals("101", board.getRoomNumber());
        assertEquals("127.0.0.1", board.getLocalAddress());
        assertEquals("SeasideGuest", board.getSSID());
        OnAirController.StoreBridge store = (OnAirController.StoreBridge) page.getJavascriptInterface("DatastoreSystemConfiguration");
        assertEquals("/onair", store.getValue("home", "prefix"));
        assertEquals("guest:seaside", store.getValue("datastore", "auth"));
        assertEquals("", ((OnAirController.MoreJsonHolder) page.getJavascriptInterface("OnAirAdditionalServices")).getValue());

        String[] answer = new String[2];
        page.getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username;
                answer[1] = password;
            }
        }, "hotels.vendor.example", "onair");
        assertEquals("guest", answer[0]);
        assertEquals("seaside", answer[1]);
    }

    @Test
    public void plainHttpHomeHasNoCredentialsInItsUrl() {
        assertEquals("http://hotels.vendor.example:8080/onair/H1001/_design/webapp/index.html", remoteScreen("room1002").getLastLoadedUrl());
    }

    @Test
    public void withoutServerAddressTheMainScreenOpens() {
        typeAndLogIn("room1001");
        Intent remoteIntent = nextStarted();
        prefs().edit().remove("server_address").commit();
        Activity screen = Phone.open(remoteIntent);
        Phone.settle(50);
        assertEquals(OnAirActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linksOpenInTheirPlaces() {
        WebViewClient client = remoteScreen("room1001").getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "closedweb://spa.example/menu"));
        Intent closed = nextStarted();
        assertEquals(OnAirClosed.class.getName(), closed.getComponent().getClassName());
        assertEquals("http://spa.example/menu", closed.getStringExtra("url_closed"));
        assertTrue(client.shouldOverrideUrlLoading(web, "closedwebhttps://spa.example/menu"));
        assertEquals("https://spa.example/menu", nextStarted().getStringExtra("url_closed"));
        assertTrue(client.shouldOverrideUrlLoading(web, "openweb://maps.example/hotel"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://maps.example/hotel", outside.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://hotels.vendor.example/onair/H1001/_design/webapp/bar.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://spa.example/offers"));
        assertEquals("https://spa.example/offers", nextStarted().getStringExtra("url_closed"));
    }

    @Test
    public void failingPageIsRetriedThreeTimesThenTheMainScreenOpens() {
        WebViewClient client = remoteScreen("room1001").getWebViewClient();
        for (int retry = 1; retry <= 3; retry++) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
            assertEquals(retry, shadowOf(web).getReloadInvocations());
        }
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
        assertEquals(3, shadowOf(web).getReloadInvocations());
        assertEquals("Problem with server, back home", ShadowToast.getTextOfLatestToast());
        Phone.settle(50);
        assertEquals(OnAirActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(remote.isFinishing());
    }

    @Test
    public void backWalksTheWebHistoryThenAsksToLogOut() {
        ShadowWebView page = remoteScreen("room1001");
        page.pushEntryToHistory("https://hotels.vendor.example/onair/H1001/_design/webapp/index.html");
        page.pushEntryToHistory("https://hotels.vendor.example/onair/H1001/_design/webapp/spa.html");
        remote.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        remote.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        remote.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Phone.app().getString(R.string.logout_press), shadowOf(ask).getMessage());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(remote.isFinishing());
        remote.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(remote.isFinishing());
    }

    @Test
    public void debugPaneOpensWithThePasswordAfterAFiveSecondHold() {
        ShadowWebView page = remoteScreen("room1001");
        View hotspot = remote.findViewById(R.id.enable_disable_osd_debug);
        View pane = remote.findViewById(R.id.view_osd_debug);
        Phone.hold(hotspot, Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, pane.getVisibility());
        Phone.hold(hotspot, Duration.ofSeconds(5));
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.debug_password)).setText("guess");
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, pane.getVisibility());

        Phone.hold(hotspot, Duration.ofSeconds(5));
        ((EditText) password.findViewById(R.id.debug_password)).setText("vdavda");
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, pane.getVisibility());
        String info = ((TextView) remote.findViewById(R.id.osd_info)).getText().toString();
        assertTrue(info, info.contains("- room_number: 101\n") && info.contains("- hotelcode: H1001\n"));

        View content = remote.findViewById(R.id.osd_debug_content);
        remote.findViewById(R.id.showhide_osd_debug_content).performClick();
        assertEquals(View.INVISIBLE, content.getVisibility());
        remote.findViewById(R.id.showhide_osd_debug_content).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());

        for (int message = 1; message <= 25; message++) {
            page.getWebChromeClient().onConsoleMessage("message " + message, message, "app.js");
        }
        TextView console = remote.findViewById(R.id.osd_webconsole);
        assertEquals(20, console.getText().toString().split("\n").length);
        assertTrue(console.getText().toString().startsWith("5. \"message 6\" at app.js:6\n"));
        remote.findViewById(R.id.clean_webconsole).performClick();
        assertEquals("", console.getText().toString());
        remote.findViewById(R.id.reload_page).performClick();
        assertEquals(1, page.getReloadInvocations());

        Phone.hold(hotspot, Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, pane.getVisibility());
    }
}
