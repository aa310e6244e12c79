// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a route found.
package com.visioglobe.visiomoveessential.models;

public class VMERouteResult {
}
