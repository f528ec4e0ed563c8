/*
 * Click handler for a logout dialog's negative choice: whichever button index arrives, onClick
 * only cancels the dialog, so the activity underneath keeps running.
 */
package com.altezo;

import android.content.DialogInterface;

public final class LogoutCancelListener implements DialogInterface.OnClickListener
{
	final OnAirController controller;
	
	public LogoutCancelListener(OnAirController controller)
	{
		this.controller = controller;
	}			
	
    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {                                                 
		dialog.cancel();                                                 
    }                                           
}
