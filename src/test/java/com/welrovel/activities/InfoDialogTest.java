/*
 * Exercises the info dialog on the main screen: its welcome guide pager with a bullet image
 * tracking the page, the demo mode button, and the hotel access history. The phone layout is used
 * unless a test sets the large qualifier, which changes the guide's page count, shows the history
 * button and opens the tablet remote. openInfo() must run first, since page(), text() and bullet()
 * read the dialog field it sets.
 */
package com.welrovel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altezo.HotelHistory;
import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HostedTest;
import standin.Phone;

public class InfoDialogTest extends HostedTest {
    private Dialog dialog;

    /**
     * Launches the main screen, presses info, lets it settle and keeps the latest dialog, checking
     * it shows with the welcome title.
     */
    private void openInfo() {
        Phone.launch().findViewById(R.id.btn_info).performClick();
        Phone.settle(50);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Phone.app().getString(R.string.welcome), shadowOf(dialog).getTitle());
    }

    /** The guide page that the pager shows. */
    private View page() {
        return Phone.page(dialog.findViewById(R.id.pager));
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the bullet drawable was created from, which tells the current page.
     */
    private int bullet() {
        return shadowOf(((ImageView) dialog.findViewById(R.id.img_bullet)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void phoneGuideHasTwoPagesThatSwipesAndTheBulletFollow() {
        openInfo();
        // On the phone layout the history button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_access_history).getVisibility());
        dialog.findViewById(R.id.btn_welcome).performClick();
        Phone.settle(50);
        assertEquals(Phone.app().getString(R.string.welcome_guide), shadowOf(dialog).getTitle());
        // The phone guide opens on the page with welcome_guide_2, not welcome_guide_1.
        assertEquals(Phone.app().getString(R.string.welcome_guide_title_2), text(R.id.section_title));
        assertTrue(text(R.id.section_label).startsWith(Phone.app().getString(R.string.welcome_guide_2)));

        View pager = dialog.findViewById(R.id.pager);
        // A 300-to-50 swipe moves forward, here to the second and last phone page with bullet_2.
        swipe(pager, 300, 50);
        assertEquals(Phone.app().getString(R.string.welcome_guide_3), text(R.id.section_label));
        assertEquals(Phone.app().getString(R.string.welcome_guide_title_3), text(R.id.section_title));
        assertEquals(R.drawable.bullet_2, bullet());
        // Swiping forward on the last page stays there.
        swipe(pager, 300, 50);
        assertEquals(Phone.app().getString(R.string.welcome_guide_3), text(R.id.section_label));

        Phone.wifi(false, false, "SeasideGuest");
        // With Wi-Fi off, the demo button on the guide page shows the wifi_err alert instead of
        // starting the demo.
        page().findViewById(R.id.btn_demomode).performClick();
        assertEquals(Phone.app().getString(R.string.wifi_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The 50-to-300 swipe goes back to the first page and bullet_1.
        swipe(pager, 50, 300);
        assertEquals(R.drawable.bullet_1, bullet());
        assertEquals(Phone.app().getString(R.string.welcome_guide_title_2), text(R.id.section_title));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletGuideHasThreePages() {
        openInfo();
        dialog.findViewById(R.id.btn_welcome).performClick();
        Phone.settle(50);
        assertEquals(Phone.app().getString(R.string.welcome_guide_1), text(R.id.section_label));
        // The tablet guide starts at welcome_guide_1 and hides that page's section title.
        assertEquals(View.GONE, page().findViewById(R.id.section_title).getVisibility());
        View pager = dialog.findViewById(R.id.pager);
        // Two forward swipes reach the third and last page, shown by bullet_3.
        swipe(pager, 300, 50);
        swipe(pager, 300, 50);
        assertEquals(Phone.app().getString(R.string.welcome_guide_3), text(R.id.section_label));
        assertEquals(R.drawable.bullet_3, bullet());

        page().findViewById(R.id.btn_demomode).performClick();
        // Demo mode on the tablet opens the tablet remote and saves a fixed code to the
        // preferences.
        assertEquals("com.welrovel.onair.activities.OnAirNavi", nextStarted().getComponent().getClassName());
        assertEquals("iuuevybq", prefs().getString("code", ""));
    }

    @Test
    @Config(qualifiers = "large")
    public void historyListsTheVisitedHotels() {
        openInfo();
        dialog.findViewById(R.id.btn_access_history).performClick();
        assertEquals(Phone.app().getString(R.string.access_history), shadowOf(dialog).getTitle());
        // Before any login the history shows its empty view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty_history).getVisibility());
        dialog.dismiss();

        logIn("prevst01");
        // Waits for the login to be written to the history before the dialog is opened again.
        Phone.await(() -> new HotelHistory(Phone.app()).getHotels() != null);
        openInfo();
        dialog.findViewById(R.id.btn_access_history).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_history).getVisibility());
        // The list is the second child of the history group.
        ListView list = (ListView) ((android.view.ViewGroup) dialog.findViewById(R.id.view_history_group)).getChildAt(1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("prevst01", ((TextView) row.findViewById(R.id.txtCode)).getText().toString());
        assertEquals("Seaside Example Hotel", ((TextView) row.findViewById(R.id.txtHotelcode)).getText().toString());
        // Picking the saved hotel opens the tablet remote.
        shadowOf(list).performItemClick(0);
        assertEquals("com.welrovel.onair.activities.OnAirNavi", nextStarted().getComponent().getClassName());

        // Clearing hides the list, shows the empty view again and deletes the history file itself.
        dialog.findViewById(R.id.btn_clear_history).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty_history).getVisibility());
        assertFalse(Phone.app().getFileStreamPath(HotelHistory.historyFileName).exists());
    }

    @Test
    public void demoModeNeedsTheNetwork() {
        openInfo();
        Phone.wifi(false, false, "SeasideGuest");
        // Here the demo button is the one on the dialog, not on a guide page; it needs both Wi-Fi
        // flags true, then opens the phone remote with the same code as the tablet.
        dialog.findViewById(R.id.btn_demomode).performClick();
        assertEquals(Phone.app().getString(R.string.wifi_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.wifi(true, true, "SeasideGuest");
        dialog.findViewById(R.id.btn_demomode).performClick();
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals("iuuevybq", prefs().getString("code", ""));
    }
}
