/*
 * Adds a shared controller, a screen-size orientation choice and two background services to the
 * finish-broadcast base, tying each service to the activity lifecycle. onCreate builds the
 * controller and the three service intents. onResume starts the check and status services,
 * reconnects with the stored code and reports device status when the stored send-status value is
 * non-zero. onPause stops only the check service, and onDestroy stops both.
 */
package com.welrovel.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.altezo.OnAirController;
import com.welrovel.services.BackgroundCheck;
import com.welrovel.services.BackgroundSendStatus;
import com.welrovel.services.WebServer;

/**
 * @brief Base activity handling common functionality for all the activities :-)
 */
public abstract class BaseActivity extends ActivityBase {

    public OnAirController controller;
    private Intent backgroundCheckIntent;
    private Intent sendStatusIntent;
    public static Intent webServerIntent;
    /**
     * Set false at the end of every onResume; read with pausedBefore, which nothing in this class
     * sets, to choose the connectWithStoredCode argument.
     */
    private Boolean firstResume = true;
    protected boolean pausedBefore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new OnAirController(this);
        if (controller.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        backgroundCheckIntent = new Intent(this, BackgroundCheck.class);
        sendStatusIntent = new Intent(this, BackgroundSendStatus.class);
        // Static, so it holds the intent built by whichever BaseActivity was created last.
        webServerIntent = new Intent(this, WebServer.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        startService(backgroundCheckIntent);
        startService(sendStatusIntent);

        /* Connect with the stored code; the flag is set only for a resume
         * that is not the first one and follows a pause.
         */
        if (firstResume || !pausedBefore) {
            controller.connectWithStoredCode(false);
        } else {
            controller.connectWithStoredCode(true);
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric value; "0" skips the
        // report and any other number such as "1" sends it.
        int sendStatus = Integer.parseInt(controller.sendStatus.getSendStatus());
        if (sendStatus != 0) {
            controller.reportDeviceStatus();
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The send-status service keeps running through a pause and is stopped only in onDestroy.
        stopService(backgroundCheckIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(backgroundCheckIntent);
        stopService(sendStatusIntent);
    }
}
