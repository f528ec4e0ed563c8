/*
 * Click handler for a logout dialog's confirming choice: onClick closes the activity given to the
 * constructor, without checking which button was pressed.
 */
package com.altezo;

import android.app.Activity;
import android.content.DialogInterface;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener
{
	final OnAirController controller;
	final Activity activity;
	
	public LogoutConfirmListener(OnAirController controller, Activity a)
	{
		this.controller = controller;
		this.activity = a;
	}			
	
    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {                                                 
        // Only the activity is finished here; the dialog is not cancelled.
        activity.finish();                                                 
    }                                           
}
