/*
 * Reports whether the app holds fine or coarse location permission; either one granted is enough,
 * and both checks run against the application context.
 */
package app.transit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationPermissions {
	public static boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission( context.getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission( context.getApplicationContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}
}
