// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): what a route optimises.
package com.visioglobe.visiomoveessential.enums;

public enum VMERouteRequestType {
    FASTEST
}
