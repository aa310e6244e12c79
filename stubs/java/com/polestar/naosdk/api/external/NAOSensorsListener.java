// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): what the positioning needs the user to turn on.
package com.polestar.naosdk.api.external;

public interface NAOSensorsListener {
    void requiresCompassCalibration();

    void requiresWifiOn();

    void requiresBLEOn();

    void requiresLocationOn();
}
