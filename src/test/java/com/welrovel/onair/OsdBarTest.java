package com.welrovel.onair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.welrovel.activities.ImageGallery;
import com.welrovel.activities.MusicMultiPicker;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import standin.HostedTest;
import standin.Phone;

@Config(qualifiers = "large")
public class OsdBarTest extends HostedTest {
    private Activity navi;

    private OsdBar bar(String code) {
        navi = logIn(code);
        Phone.settle(50);
        shadowOf(navi).clearNextStartedActivities();
        return (OsdBar) navi.findViewById(R.id.osd_bar).getParent();
    }

    private int page() {
        return ((ViewPager) navi.findViewById(R.id.osd_pager)).getCurrentItem() + 1;
    }

    private IntentForResult tap(int id) {
        navi.findViewById(id).performClick();
        return shadowOf(navi).getNextStartedActivityForResult();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        bar("room1001");
        TabHost tabs = navi.findViewById(R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(1, page());
        navi.findViewById(R.id.show_hide_kb).performClick();
        slide();
        tabs.setCurrentTab(2);
        slide();
        assertEquals(3, page());
        swipe(navi.findViewById(R.id.osd_pager), 400, 100);
        assertEquals(4, page());
        assertEquals(3, tabs.getCurrentTab());
        swipe(navi.findViewById(R.id.osd_pager), 100, 400);
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void pageOneOpensThePickersAfterTheCheck() {
        bar("room1001");
        assertEquals(View.VISIBLE, navi.findViewById(R.id.btn_source).getVisibility());
        assertEquals(View.GONE, navi.findViewById(R.id.empty_source).getVisibility());
        IntentForResult music = tap(R.id.btn_music);
        assertEquals(MusicMultiPicker.class.getName(), music.intent.getComponent().getClassName());
        assertEquals(3, music.requestCode);
        IntentForResult pictures = tap(R.id.btn_picture);
        assertEquals(ImageGallery.class.getName(), pictures.intent.getComponent().getClassName());
        assertEquals(2, pictures.requestCode);
        IntentForResult video = tap(R.id.btn_video);
        Intent asked = video.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("video/*", asked.getType());
        assertEquals(1, video.requestCode);

        Phone.wifi(true, false, "SeasideGuest");
        assertNull(tap(R.id.btn_music));
        assertEquals(Phone.app().getString(R.string.wifi_unavail_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void demoRoomHasThreeTabsNoSourcesAndNoBeaming() {
        bar("iuuevybq");
        assertEquals(3, ((TabHost) navi.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals(View.GONE, navi.findViewById(R.id.btn_source).getVisibility());
        assertEquals(View.VISIBLE, navi.findViewById(R.id.empty_source).getVisibility());
        assertEquals(View.INVISIBLE, navi.findViewById(R.id.source_btn).getVisibility());
        assertNull(tap(R.id.btn_music));
        assertEquals(Phone.app().getString(R.string.func_unavail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void sourceButtonsSendTheConfiguredCommands() {
        bar("room1001");
        Button source = navi.findViewById(R.id.source1);
        assertEquals("HDMI 1", source.getText().toString());
        source.performClick();
        Phone.await(() -> server.commands.size() == 1);
        assertEquals(Map.of("value", "src_hdmi1"), server.commands.get(0));
    }

    @Test
    public void handleAndKeyboardSlideThePanel() {
        OsdBar bar = bar("room1001");
        View panel = navi.findViewById(R.id.osd_bar);
        ImageButton handle = navi.findViewById(R.id.showhide);
        int width = bar.screenWidth, handleWidth = handle.getWidth(), tabWidth = navi.findViewById(R.id.tab_keyboard).getWidth();
        assertEquals(width - handleWidth - tabWidth, panel.getX(), 0);

        handle.performClick();
        slide();
        assertEquals(width - handleWidth, panel.getX(), 0);
        assertEquals(bar.stateCollapsed, bar.panelState);
        assertEquals(R.drawable.panel_handle_open, shadowOf(handle.getDrawable()).getCreatedFromResId());

        handle.performClick();
        slide();
        assertEquals(width - handleWidth - tabWidth, panel.getX(), 0);
        assertEquals(bar.stateExpanded, bar.panelState);
        assertEquals(R.drawable.panel_handle_close, shadowOf(handle.getDrawable()).getCreatedFromResId());

        navi.findViewById(R.id.show_hide_kb).performClick();
        slide();
        assertEquals(0, panel.getX(), 0);
        assertEquals(bar.stateKeyboard, bar.panelState);
        assertEquals(View.VISIBLE, navi.findViewById(R.id.virtual_keyboard).getVisibility());
        assertEquals(View.INVISIBLE, navi.findViewById(R.id.tab_keyboard).getVisibility());
        assertTrue(navi.findViewById(R.id.osd_pager).isShown());

        navi.findViewById(R.id.hide_kb).performClick();
        slide();
        assertEquals(width - handleWidth - tabWidth, panel.getX(), 0);
        assertEquals(bar.stateExpanded, bar.panelState);
        assertEquals(View.INVISIBLE, navi.findViewById(R.id.virtual_keyboard).getVisibility());
        assertFalse(navi.findViewById(R.id.osd_pager).isShown());
        assertEquals(View.VISIBLE, navi.findViewById(R.id.tab_keyboard).getVisibility());
    }

    @Test
    @Config(qualifiers = "normal")
    public void everyKeyLiesWholeOnAPhone() {
        bar("room1001");
        navi.findViewById(R.id.show_hide_kb).performClick();
        slide();
        TabHost tabs = navi.findViewById(R.id.tabhost);
        for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
            tabs.setCurrentTab(tab);
            slide();
            assertWhole(tabs.getTabWidget().getChildTabViewAt(tab));
            assertKeysWhole(navi.findViewById(R.id.virtual_keyboard));
        }
    }

    /** Each key shown in the view, the pager's page on screen alone, lies whole on the screen, 32 px each way at least. */
    private static void assertKeysWhole(View view) {
        if (view instanceof ViewPager) {
            assertKeysWhole(Phone.page((ViewPager) view));
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                assertKeysWhole(((ViewGroup) view).getChildAt(child));
            }
        } else if ((view instanceof Button || view instanceof ImageButton) && view.isShown()) {
            assertWhole(view);
        }
    }

    private static void assertWhole(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is cut", view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        assertTrue(view + " is too small", view.getWidth() >= 32 && view.getHeight() >= 32);
    }

    private static void slide() {
        Phone.frames(Duration.ofSeconds(1));
    }
}
