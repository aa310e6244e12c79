// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the error codes.
package com.polestar.naosdk.api.external;

public enum NAOERRORCODE {
    INVALID_API_KEY, GENERIC_ERROR
}
