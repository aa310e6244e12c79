// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): the order in which a route visits its destinations.
package com.visioglobe.visiomoveessential.enums;

public enum VMERouteDestinationsOrder {
    OPTIMAL
}
