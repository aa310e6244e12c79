// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): how the map shows the scene.
package com.visioglobe.visiomoveessential.enums;

public enum VMEViewMode {
    FLOOR
}
