package com.daldalor.polestar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service class that the NAO handles start while they run, so positioning keeps going with the
 * app in the background.
 */
public class PoleStarService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
