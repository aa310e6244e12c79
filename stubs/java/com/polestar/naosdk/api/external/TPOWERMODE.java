// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the power modes.
package com.polestar.naosdk.api.external;

public enum TPOWERMODE {
    LOW, HIGH
}
