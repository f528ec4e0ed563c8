package com.welrovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import standin.HostedTest;
import standin.Phone;

public class RemoteButtonsTest extends HostedTest {
    private Activity remote;

    /** The key with a label on a page of the OSD bar. */
    private View key(String code, int tab, String label) {
        if (remote == null) {
            remote = logIn(code);
        }
        ((TabHost) remote.findViewById(R.id.tabhost)).setCurrentTab(tab);
        Phone.settle(50);
        return find(remote.findViewById(R.id.osd_pager), label);
    }

    private static View find(View view, String label) {
        if (label.equals(view.getContentDescription()) || view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
            View found = find(((ViewGroup) view).getChildAt(child), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View key, int action) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void clickedKeysSendTheirValueAndCode() {
        key("room1001", 1, "5").performClick();
        Phone.await(() -> server.commands.size() == 1);
        assertEquals(Map.of("value", "num", "code", "5"), server.commands.get(0));
        key("room1001", 1, "Mute").performClick();
        Phone.await(() -> server.commands.size() == 2);
        assertEquals(Map.of("value", "mute"), server.commands.get(1));
    }

    @Test
    public void heldKeyRepeatsUntilReleased() {
        View up = key("room1001", 2, "Up");
        touch(up, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        touch(up, MotionEvent.ACTION_UP);
        Phone.await(() -> server.commands.size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.settle(300);
        assertEquals(4, server.commands.size());
        assertEquals(Map.of("value", "up"), server.commands.get(3));
    }

    @Test
    public void pressAndReleaseKeySendsBoth() {
        View rewind = key("room1001", 3, "Rewind");
        touch(rewind, MotionEvent.ACTION_DOWN);
        Phone.await(() -> server.commands.size() == 1);
        touch(rewind, MotionEvent.ACTION_UP);
        Phone.await(() -> server.commands.size() == 2);
        assertEquals(Map.of("value", "rewind", "alterator", "press"), server.commands.get(0));
        assertEquals(Map.of("value", "rewind", "alterator", "release"), server.commands.get(1));

        touch(rewind, MotionEvent.ACTION_DOWN);
        Phone.await(() -> server.commands.size() == 3);
        touch(rewind, MotionEvent.ACTION_CANCEL);
        Phone.await(() -> server.commands.size() == 4);
        assertEquals(Map.of("value", "rewind", "alterator", "release"), server.commands.get(3));
    }

    @Test
    public void keysWithoutAValueDoNothing() {
        AttributeSet noValue = Robolectric.buildAttributeSet().build();
        assertFalse(new CustomButton(Phone.app(), noValue).hasOnClickListeners());
        assertFalse(new CustomImageButton(Phone.app(), noValue).hasOnClickListeners());
    }

    @Test
    public void keysSendNothingWhenTheCheckFails() {
        View five = key("room1001", 1, "5");
        Phone.wifi(true, false, "SeasideGuest");
        five.performClick();
        assertEquals(Phone.app().getString(R.string.wifi_unavail_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        remote = null;
        Phone.wifi(true, true, "SeasideGuest");
        key("prevst01", 1, "Mute").performClick();
        assertEquals(Phone.app().getString(R.string.func_unavail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.settle(300);
        assertEquals(0, server.commands.size());
    }
}
