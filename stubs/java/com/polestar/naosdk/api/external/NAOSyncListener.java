// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the answer to a data synchronisation.
package com.polestar.naosdk.api.external;

public interface NAOSyncListener {
    void onSynchronizationSuccess();

    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
