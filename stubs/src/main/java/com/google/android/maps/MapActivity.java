/*
 * Stand-in for the Google APIs add-on's MapActivity (com.google.android.maps), the maps library
 * a device may carry. The app only asks whether the class loads (KexinApp.checkMapsAvailable) and
 * then shows its maps through the Google Play services stand-in (com.google.android.gms.maps).
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
