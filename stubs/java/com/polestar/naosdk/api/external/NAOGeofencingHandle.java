// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the geofencing handle.
package com.polestar.naosdk.api.external;

import android.content.Context;

public class NAOGeofencingHandle extends NAOServiceHandle {
    final NAOGeofenceListener listener;

    public NAOGeofencingHandle(Context context, Class<?> serviceClass, String apiKey, NAOGeofenceListener listener, NAOSensorsListener sensorsListener) {
        super(context, serviceClass, apiKey, sensorsListener);
        this.listener = listener;
    }
}
