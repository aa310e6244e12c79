// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the positioning handle. While started it passes the fixes of Android's GPS
// provider to its listener.
package com.polestar.naosdk.api.external;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class NAOLocationHandle extends NAOServiceHandle {
    final NAOLocationListener listener;
    private final LocationListener gpsListener;

    public NAOLocationHandle(Context context, Class<?> serviceClass, String apiKey, NAOLocationListener listener, NAOSensorsListener sensorsListener) {
        super(context, serviceClass, apiKey, sensorsListener);
        this.listener = listener;
        this.gpsListener = listener::onLocationChanged;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        super.start();
        try {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onError(NAOERRORCODE.GENERIC_ERROR, "No location permission");
        }
    }

    @Override
    public void stop() {
        locationManager().removeUpdates(gpsListener);
        super.stop();
    }
}
