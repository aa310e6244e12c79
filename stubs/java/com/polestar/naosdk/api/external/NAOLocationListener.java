// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): positions, fix status, sites and errors.
package com.polestar.naosdk.api.external;

import android.location.Location;

public interface NAOLocationListener {
    void onLocationChanged(Location location);

    void onLocationStatusChanged(TNAOFIXSTATUS status);

    void onEnterSite(String name);

    void onExitSite(String name);

    void onError(NAOERRORCODE errorCode, String message);
}
