package com.welrovel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostedTest;
import standin.Phone;

public class ScanTest extends HostedTest {

    @Test
    public void scannedCodeLogsIn() {
        Phone.installScanner();
        Activity main = Phone.launch();
        main.findViewById(R.id.btnQrcode).performClick();
        IntentForResult scan = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(0xc0de, scan.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
        assertEquals(scan.intent, nextStarted());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "room1001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("com.welrovel.powerplay.activities.OnAirSmartphone", nextStarted().getComponent().getClassName());
        assertEquals("room1001", prefs().getString("code", ""));
    }

    @Test
    public void withoutScannerTheDialogOffersToInstallOne() {
        Activity main = Phone.launch();
        main.findViewById(R.id.btnQrcode).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(IntentIntegrator.DEFAULT_TITLE, shadowOf(offer).getTitle());
        assertEquals(IntentIntegrator.DEFAULT_MESSAGE, shadowOf(offer).getMessage());
        assertEquals(IntentIntegrator.DEFAULT_YES, offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.zxing.client.android", store.getDataString());

        main.findViewById(R.id.btnQrcode).performClick();
        offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(IntentIntegrator.DEFAULT_NO, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
    }
}
