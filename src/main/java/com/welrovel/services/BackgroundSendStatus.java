/*
 * Periodically asks OnAirController to report device status, at an interval in seconds read from
 * the controller's send-status setting. Each run re-reads the setting, so a changed interval
 * applies from the next post. A setting of 0 skips the report but keeps polling at the one-minute
 * default.
 */
package com.welrovel.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.altezo.OnAirController;

public class BackgroundSendStatus extends Service {
	private static final String TAG = BackgroundSendStatus.class.getSimpleName();
	private static int defaultDelay = 60 * 1000;
	private Handler handler;
	private int delay = 0;
	private OnAirController client;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		client = new OnAirController(this);
		if (client != null) {
			// Setting is seconds as text, so "30" gives 30000 ms; text that is not an integer
			// throws NumberFormatException here.
			delay = Integer.parseInt(client.sendStatus.getSendStatus()) * 1000;
		}
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int id) {
		// Each resume of a remote screen starts the service again: one task keeps the interval.
		handler.removeCallbacks(sendTask);
		// With a setting of 0 the first run is immediate and falls back to the default from then
		// on.
		handler.postDelayed(sendTask, delay);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sendTask);
	}

	Runnable sendTask = new Runnable() {
		public void run() {
			if (client != null) {
				delay = Integer.parseInt(client.sendStatus.getSendStatus()) * 1000;
				// Zero turns reporting off; the task still reschedules so that a later non-zero
				// setting takes effect.
				if (delay != 0) {
					client.reportDeviceStatus();
				}
			}
			if (delay == 0) {
				delay = defaultDelay;
			}
			handler.postDelayed(sendTask, delay);
		}
	};

}
