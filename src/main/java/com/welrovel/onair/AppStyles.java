package com.welrovel.onair;

/**
 * The styleables of the app's own views.
 */
public final class AppStyles {

	public static final class RemoteBarStyles {
		public static final int[] RemoteBar = R.styleable.RemoteBar;
	}
}
