/*
 * Gives subclasses one-shot lookups of the device's last known location through getLastLocation,
 * backed by a Google Play services location client. The client and the queue of waiting listeners
 * are built on the first request, and the client connects and disconnects with onStart and onStop.
 * Every delivery goes through updateCallbacks, which hands one Location, or null when a failure
 * cannot be resolved, to every queued listener and then empties the queue. Connection failures are
 * sent to a Play services resolution screen or an error dialog, and a successful resolution
 * resumes in onActivityResult. A session counter is also notified on each start and stop.
 */
package com.zalvitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.zalvitro.fragment.dialogs.ErrorLocationServiceDialog;
import com.zalvitro.util.SessionCounter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationBasedActivity {

    private static final String TAG = LocationActivity.class.getSimpleName();
    private static final String APPTAG = "Zalvitro";

    /**
     * Request code for both the resolution intent and the error dialog; onActivityResult matches
     * on it to resume delivery after Play services returns.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Null until the first getLastLocation call, then built once and reused for the life of the
     * activity.
     */
    private GoogleApiClient locationClient;
    /**
     * Listeners waiting for a location. It is created together with the client, so it is null
     * exactly while the client is null.
     */
    private List<LocationListener> callbacks;

    /**
     * True between onStart and onStop. It lets getLastLocation connect a newly built client only
     * while the activity is started; otherwise onStart makes the connection.
     */
    private boolean started;

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // The client exists only after the first location request, so early starts and stops skip
        // it.
        if (locationClient != null) {
            locationClient.connect();
        }
        SessionCounter.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        if (locationClient != null) {
            locationClient.disconnect();
        }
        SessionCounter.getInstance(this).onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connecting is what drains requests queued before the connection. getLastLocation may
        // return null when no fix is known, and that null is passed on unchanged.
        updateCallbacks(LocationServices.FusedLocationApi.getLastLocation(locationClient));
    }

    /**
     * Each listener receives the same location, then the list is cleared so a later connection or
     * result does not call it again. For example, with two requests queued before connecting, both
     * get the one location and the list goes from 2 to 0.
     */
    private void updateCallbacks(Location location) {
        for (LocationListener callback : callbacks) {
            callback.onLocationChanged(location);
        }
        callbacks.clear();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; queued listeners stay queued until the next onConnected.
        Log.d(TAG, "Location client was disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The outcome of the resolution screen arrives in onActivityResult under
                // CONNECTION_FAILURE_RESOLUTION_REQUEST.
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot be launched, waiting listeners are released with null.
                updateCallbacks(null);
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        // getErrorDialog returns null for codes with no user-facing dialog. In that case listeners
        // get null right away; while a dialog is shown they stay queued.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

        if (errorDialog != null) {
            ErrorLocationServiceDialog errorFragment = new ErrorLocationServiceDialog();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getFragmentManager(), APPTAG);
        } else {
            updateCallbacks(null);
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it shows an error dialog
     * with request code 0, which onActivityResult does not match, or delivers null when no dialog
     * exists.
     */
    private boolean servicesConnected() {
        boolean connected = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            // Log the status
            Log.d(APPTAG, getString(R.string.play_services_available));
            connected = true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            if (dialog != null) {
                ErrorLocationServiceDialog errorFragment = new ErrorLocationServiceDialog();
                errorFragment.setDialog(dialog);
                errorFragment.show(getFragmentManager(), APPTAG);
            } else {
                updateCallbacks(null);
            }
        }
        return connected;
    }

    @Override
    public void getLastLocation(LocationListener callback) {
        // Only the first call builds the client and the queue; later calls reuse both.
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            callbacks = new ArrayList<>();
            // When the activity is not started yet, the connection is left to onStart.
            if (started) {
                locationClient.connect();
            }
        }
        // The callback is queued before the checks, so immediate delivery, onConnected and every
        // failure path all reach it through the same list.
        callbacks.add(callback);
        // Answers at once only when the client is already connected; otherwise the callback waits
        // for onConnected. Because of &&, the availability check and its dialog run first and
        // isConnected is skipped when services are unavailable.
        if (servicesConnected() && locationClient.isConnected()) {
            updateCallbacks(LocationServices.FusedLocationApi.getLastLocation(locationClient));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After a successful resolution the client may already be connected; if
                        // not, connect leads to onConnected, which delivers.
                        if (locationClient.isConnected()) {
                            updateCallbacks(LocationServices.FusedLocationApi.getLastLocation(locationClient));
                        } else {
                            locationClient.connect();
                        }
                        break;
                    // If any other result was returned by Google Play services
                    default:
                        // A cancelled or failed resolution releases the waiting listeners with
                        // null.
                        updateCallbacks(null);
                        break;
                }
                break;
        }
        // Runs for every request code, so results meant for subclasses still pass through.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
