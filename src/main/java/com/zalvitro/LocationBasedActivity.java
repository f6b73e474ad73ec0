/*
 * Contract for an activity that delivers the last known location to a listener.
 */
package com.zalvitro;

import com.google.android.gms.location.LocationListener;

public interface LocationBasedActivity {

    public void getLastLocation(LocationListener callback);
}
