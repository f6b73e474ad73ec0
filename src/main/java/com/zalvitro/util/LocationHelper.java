/*
 * Returns the last known device location, trying the fine-accuracy provider first and then every
 * provider in turn, or null when none has one.
 */
package com.zalvitro.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.Iterator;

public class LocationHelper {

	public static Location getMyLocation(Context context) {
		Location myLocation = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// Passing false lets a disabled provider be chosen too.
			String provider = lm.getBestProvider(criteria, false);
			myLocation = lm.getLastKnownLocation(provider);
			if (myLocation == null) {
				// Falls back to the first provider that has a known location.
				Iterator<String> ii = lm.getAllProviders().iterator();
				// The assignment in the condition does the work, and the loop stops at the first
				// non-null location.
				while (ii.hasNext() && (myLocation = lm.getLastKnownLocation(ii.next())) == null) {
				}
			}
		}
		return myLocation;
	}
}
