// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the status of a position fix.
package com.polestar.naosdk.api.external;

public enum TNAOFIXSTATUS {
    NAO_FIX_AVAILABLE, NAO_FIX_UNAVAILABLE
}
