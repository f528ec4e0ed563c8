package com.welrovel.powerplay.activities;

import com.welrovel.onair.activities.OnAirNavi;

/**
 * The remote screen on small screens.
 */
public class OnAirSmartphone extends OnAirNavi {
}
