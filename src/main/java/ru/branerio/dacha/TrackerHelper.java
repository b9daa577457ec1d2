/*
 * Obtains one device location fix and stores its coordinates in LocationData. The constructor
 * either requests fine location, coarse location and audio permissions or, when they are already
 * granted, calls initTracker. initTracker builds a LocationTracker only when a location permission
 * is granted, and that tracker stops itself after its first fix. stopListening ignores a tracker
 * that was never created.
 */
package ru.branerio.dacha;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import ru.branerio.dacha.data.LocationData;

public class TrackerHelper {

    /**
     * Null until initTracker finds a granted location permission; the constructor's request branch
     * leaves it null.
     */
    private LocationTracker tracker;

    public TrackerHelper(final Activity activity) {

        // The permissions are requested when both location permissions are denied on API 16 or
        // later, or when audio recording is denied on any API level. For example, fine location
        // granted but audio denied still leads to the request.
        if ((Build.VERSION.SDK_INT >= 16
                && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)

                || ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {


            // Request code 1 identifies this request in the activity's permission-result callback.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.RECORD_AUDIO,
                    },
                    1);

        } else {
            initTracker(activity);
        }
    }

    public void initTracker(final Activity activity) {
        // Updates may come from the GPS, network and passive providers, at most every 10 * 60 *
        // 1000 = 600,000 ms and after 100 meters of movement.
        TrackerSettings settings =
                new TrackerSettings()
                        .setUseGPS(true).setUseNetwork(true).setUsePassive(true)
                        .setTimeBetweenUpdates(10 * 60 * 1000) // 10 минут
                        .setMetersBetweenUpdates(100);

        // Fine location is tried first and coarse second. Both anonymous trackers behave the same
        // way, and with neither permission no tracker is created.
        if ((ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            tracker = new LocationTracker(activity, settings) {
                @Override
                public void onLocationFound(Location location) {
                    System.out.println("LocationTracker onLocationFound " + location.getLatitude() + " " + location.getLongitude());
                    // The fix overwrites the stored latitude and longitude, and listening then
                    // stops, so only this first fix is recorded.
                    LocationData.create(activity).setLat(location.getLatitude()).setLon(location.getLongitude());
                    tracker.stopListening();
                }

                @Override
                public void onTimeout() {
                    System.out.println("LocationTracker onTimeout");
                }
            };
            tracker.startListening();
        } else if ((ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            tracker = new LocationTracker(activity, settings) {
                @Override
                public void onLocationFound(Location location) {
                    System.out.println("LocationTracker onLocationFound " + location.getLatitude() + " " + location.getLongitude());
                    LocationData.create(activity).setLat(location.getLatitude()).setLon(location.getLongitude());
                    tracker.stopListening();
                }

                @Override
                public void onTimeout() {
                    System.out.println("LocationTracker onTimeout");
                }
            };
            tracker.startListening();
        }
    }

    public void stopListening() {
        if (tracker != null) {
            tracker.stopListening();
        }
    }
}
