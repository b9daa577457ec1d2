package fr.quentinklein.slt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the SimpleLocationTracker library (fr.quentinklein.slt): asks android's
 * LocationManager for updates from the providers the TrackerSettings enable, on the main looper,
 * and calls onLocationFound for each location. If none has come within the settings' timeout,
 * onTimeout is called once and listening goes on. A provider this app may not use (missing
 * permission) or that the device lacks is skipped.
 */
public abstract class LocationTracker {
    private final TrackerSettings settings;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private boolean found;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!listening)
                return;
            found = true;
            handler.removeCallbacks(timeoutRunnable);
            onLocationFound(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listening && !found)
                onTimeout();
        }
    };

    public LocationTracker(Context context, TrackerSettings settings) {
        this.settings = settings;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract void onLocationFound(Location location);

    public abstract void onTimeout();

    public void startListening() {
        if (listening || locationManager == null)
            return;
        List<String> providers = new ArrayList<>();
        if (settings.shouldUseGPS()) providers.add(LocationManager.GPS_PROVIDER);
        if (settings.shouldUseNetwork()) providers.add(LocationManager.NETWORK_PROVIDER);
        if (settings.shouldUsePassive()) providers.add(LocationManager.PASSIVE_PROVIDER);
        List<String> available = locationManager.getAllProviders();
        listening = true;
        found = false;
        for (String provider : providers) {
            if (!available.contains(provider))
                continue;
            try {
                locationManager.requestLocationUpdates(provider, settings.getTimeBetweenUpdates(),
                        settings.getMetersBetweenUpdates(), locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // the permission for this provider is not granted
            }
        }
        handler.postDelayed(timeoutRunnable, settings.getTimeout());
    }

    public void stopListening() {
        if (!listening)
            return;
        listening = false;
        handler.removeCallbacks(timeoutRunnable);
        locationManager.removeUpdates(locationListener);
    }
}
