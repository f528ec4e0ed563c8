/*
 * A Button that reads send_value and send_code from its layout attributes and, on click, sends
 * them through OnAirController when the Wi-Fi and service check passes. In the layout editor
 * preview it only reads the attributes and skips the controller.
 */
package com.welrovel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.altezo.OnAirController;
import com.altezo.R;

public class CustomButton extends Button {
	private OnAirController client;
	private String value;
	private String code;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
		value = a.getString(R.styleable.CustomButton_send_value);
		code = a.getString(R.styleable.CustomButton_send_code);

		if (isInEditMode()) {
			return;
		}

		client = new OnAirController(context);
		// The click listener is attached only when the layout gives a non-empty value.
		if (value != null && !value.isEmpty()) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (value.isEmpty() && code.isEmpty()) {
						return;
					}
					if (!client.checkWifiAndService()) {
						return;
					}
					client.sendSbbCommand(value, code);
				}
			});
		}
		a.recycle();
	}

	@SuppressWarnings("unused")
	public final void setValues(String value, String code) {
		this.value = value;
		this.code = code;
	}
}
