// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): what both handles share. synchronizeData answers on the main looper; start
// and stop start and stop the service class the handle was given. Started handles hear what
// NAODevice reports.
package com.polestar.naosdk.api.external;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class NAOServiceHandle {
    protected final Context context;
    private final Class<?> serviceClass;
    private final String apiKey;
    final NAOSensorsListener sensorsListener;
    private TPOWERMODE powerMode = TPOWERMODE.LOW;

    NAOServiceHandle(Context context, Class<?> serviceClass, String apiKey, NAOSensorsListener sensorsListener) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.apiKey = apiKey;
        this.sensorsListener = sensorsListener;
    }

    public void setPowerMode(TPOWERMODE powerMode) {
        this.powerMode = powerMode;
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    public void synchronizeData(final NAOSyncListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (apiKey == null || apiKey.isEmpty()) {
                listener.onSynchronizationFailure(NAOERRORCODE.INVALID_API_KEY, "No API key");
            } else {
                listener.onSynchronizationSuccess();
            }
        });
    }

    public void start() {
        context.startService(new Intent(context, serviceClass));
        NAODevice.started.add(this);
    }

    public void stop() {
        NAODevice.started.remove(this);
        context.stopService(new Intent(context, serviceClass));
    }
}
