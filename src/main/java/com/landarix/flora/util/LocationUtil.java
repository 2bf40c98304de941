/*
 * Picks the freshest last-known fix among the enabled location providers, without asking for new
 * updates.
 */
package com.landarix.flora.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

public class LocationUtil {
    /**
     * The newest last-known location of the enabled providers, or null when the app may not read
     * the location or none is known.
     */
    public static Location getLocation(Context context) {
        // Either fine or coarse permission is enough; the method gives up only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // The fix with the largest time wins, so a network fix 10 s old beats a GPS fix an
                // hour old; providers with no fix are skipped.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
