package com.altezo;

import android.os.Handler;
import android.view.View;

/*
 * Keeps the system UI hidden, hiding it again after a delay whenever it becomes visible.
 */
public final class SystemUiHider {
	View view;
	Handler handler;
	// hide after time has passed
	int hideDelay = 2000; 
	
	public SystemUiHider(View view) {
		this.view = view;
	}
	
	//hide after delay
	Runnable hideRunnable = new Runnable() {
	    public void run() {
	    	SystemUiHider.this.hide();
	    }
	};
	
	/**
	 * The Handler is created here, so start must run on a thread with a Looper.
	 */
	public void start() {
		hide();
		
		handler = new Handler();
		// listen for system ui change
		view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				// if something changed, update
				view.setSystemUiVisibility(visibility);
				
				// Any other visibility reschedules the hide. Removing pending callbacks first
				// keeps only one queued, so the delay restarts on each change.
				if(visibility != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
					// hide after delay
					handler.removeCallbacks(hideRunnable);
					handler.postDelayed(hideRunnable, hideDelay);
				}
			}
		});
	}
	
	//stay immersive
	void hide()
	{
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
}
