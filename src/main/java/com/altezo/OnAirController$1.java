package com.altezo;

import android.content.DialogInterface;

public final class OnAirController$1 implements DialogInterface.OnClickListener
{
	final OnAirController controller;
	
	public OnAirController$1(OnAirController controller)
	{
		this.controller = controller;
	}			
	
    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {                                                 
		dialog.cancel();                                                 
    }                                           
}
