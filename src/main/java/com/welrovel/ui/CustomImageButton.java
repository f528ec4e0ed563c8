/*
 * An ImageButton that sends its send_value and send_code attributes through OnAirController in one
 * of three modes chosen from layout flags. With longpress it repeats the command while held, with
 * alterator it sends separate press and release commands, and otherwise it sends once per click.
 * Nothing is attached when the value is missing or empty, and the layout editor preview skips the
 * controller.
 */
package com.welrovel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.altezo.OnAirController;
import com.altezo.R;

public class CustomImageButton extends ImageButton {
	Handler handler;
	Runnable repeatTask;
	OnAirController client;

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
		final String value = a.getString(R.styleable.CustomButton_send_value);
		final String code = a.getString(R.styleable.CustomButton_send_code);
		// Both flags default to false; when both are true, longpress wins because it is checked
		// first.
		final Boolean longpress = a.getBoolean(R.styleable.CustomButton_send_longpress, false);
		final Boolean alterator = a.getBoolean(R.styleable.CustomButton_send_alterator, false);

		if (isInEditMode()) {
			return;
		}

		client = new OnAirController(context);

		if (value != null && !value.isEmpty()) {
			if (longpress) {
				handler = new Handler();
				// Sends, then reposts itself every 100 ms until removed, so holding for one second
				// sends about ten commands.
				repeatTask = new Runnable() {
					public void run() {
						client.sendSbbCommand(value, code);
						handler.postDelayed(this, 100);
					}
				};
				this.setOnTouchListener(new OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Wi-Fi and service are checked only on press; the repeats that follow
							// do not check again.
							if (client.checkWifiAndService())
								handler.postDelayed(repeatTask, 1);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							handler.removeCallbacks(repeatTask);
							break;
						}
						// Returning false lets the view go on handling the touch, so pressed state
						// and click still work.
						return false;
					}
				});
			} else if (alterator) {
				this.setOnTouchListener(new OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Press and release go as a three-element array with no Wi-Fi check; a
							// cancelled touch still sends the release.
							client.sendSbbCommand(new String[] { value, code, "press" });
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							client.sendSbbCommand(new String[] { value, code, "release" });
							break;
						}
						return false;
					}
				});
			} else {
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends nothing when the Wi-Fi and service check fails.
						if (!client.checkWifiAndService()) {
							return;
						}
						client.sendSbbCommand(value, code);
					}
				});
			}
		}

		a.recycle();
	}
}
