/*
 * Starts and stops the web server service for video or music and tells the OnAirController which
 * source is active. startPlayback always calls stopPlayback first, which stops the service and
 * cancels notifications 2 and 1. It then starts the service again only for type 2 (video URIs as
 * an extra, source "VIDEO") or type 3 (source "MUSIC"). Any other type just stops.
 */
package com.altezo;

import android.content.Context;

import com.welrovel.activities.BaseActivity;

public final class PlaybackController {
    OnAirController controller;
    private Context context;
    public PlaybackController(Context context) {
        this.context = context;
        controller = new OnAirController(this.context);
    }

    public final void startPlayback(int webserverType, String[] videoUriArray) {
        String[] tmpVideoUriArray = null;
        if (webserverType == 2) {
            // The copy is made before stopPlayback runs, and it is the copy that goes into the
            // intent extra.
            tmpVideoUriArray = new String[videoUriArray.length];
            System.arraycopy(videoUriArray, 0, tmpVideoUriArray, 0, videoUriArray.length);
        }
        stopPlayback();
        if (webserverType == 2) {
            // BaseActivity.webServerIntent is one shared static intent, so extras put on it stay
            // set across later calls.
            BaseActivity.webServerIntent.putExtra("type", 2);
            BaseActivity.webServerIntent.putExtra("videoArray", tmpVideoUriArray);
            context.startService(BaseActivity.webServerIntent);
            controller.sendSourceCommand(new String[]{"VIDEO"});
        } else if (webserverType == 3) {
            BaseActivity.webServerIntent.putExtra("type", 3);
            context.startService(BaseActivity.webServerIntent);
            controller.sendSourceCommand(new String[]{"MUSIC"});
        }
    }

    public final void stopPlayback() {
        context.stopService(BaseActivity.webServerIntent);
        controller.cancelNotification(2);
        controller.cancelNotification(1);
    }
}
