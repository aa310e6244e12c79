// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): geofence regions, alerts and errors.
package com.polestar.naosdk.api.external;

public interface NAOGeofenceListener {
    void onEnterGeofence(int regionId, String regionName);

    void onExitGeofence(int regionId, String regionName);

    void onFireNaoAlert(NaoAlert alert);

    void onError(NAOERRORCODE errorCode, String message);
}
