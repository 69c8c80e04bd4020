/*
 * Network link kinds: NA, cellular generations, Wi-Fi and cable.
 */
package com.solbetia.xcfd.im.base;

public enum NetWorkEnvironment {

    NA,

    TWO_G,

    THREE_G,

    FOUR_G,

    FIVE_G,

    SIX_G,

    WIFI,

    CABLE
}
