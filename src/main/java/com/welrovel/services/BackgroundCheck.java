/*
 * Keeps a do-nothing task rescheduling itself once a minute on a main-thread Handler while the
 * service lives. START_STICKY has the system restart it after a kill, and onDestroy removes the
 * pending task.
 */
package com.welrovel.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class BackgroundCheck extends Service {
	private static final String TAG = BackgroundCheck.class.getSimpleName();
	private Handler handler;
	/**
	 * Milliseconds between runs: 60 * 1000 = 60000, one minute.
	 */
	private int delay = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {

		handler.postDelayed(checkTask, delay);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkTask);
	}

	Runnable checkTask = new Runnable() {
		public void run() {
			handler.postDelayed(checkTask, delay);
		}
	};
}
