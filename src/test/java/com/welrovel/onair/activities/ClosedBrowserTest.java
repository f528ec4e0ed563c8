package com.welrovel.onair.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import standin.HostedTest;
import standin.Phone;

public class ClosedBrowserTest extends HostedTest {

    @Test
    public void closedLinkOpensTheInAppBrowser() {
        Activity remote = logIn("room1001");
        WebView remoteWeb = remote.findViewById(R.id.webview);
        shadowOf(remoteWeb).getWebViewClient().shouldOverrideUrlLoading(remoteWeb, "closedweb://spa.example/menu");
        Activity closed = Phone.open(nextStarted());
        ShadowWebView page = shadowOf((WebView) closed.findViewById(R.id.webview_closed));
        assertEquals("http://spa.example/menu", page.getLastLoadedUrl());

        closed.findViewById(R.id.reload).performClick();
        assertEquals(1, page.getReloadInvocations());
        page.setCanGoBack(true);
        closed.findViewById(R.id.back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        closed.findViewById(R.id.open_in_browser).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://spa.example/menu", browser.getDataString());

        FrameLayout video = new FrameLayout(closed);
        boolean[] hidden = {false};
        page.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        LinearLayout fullScreen = closed.findViewById(R.id.customViewVideo);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        assertEquals(video, fullScreen.getChildAt(0));
        assertTrue(closed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertTrue(hidden[0]);

        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }
}
