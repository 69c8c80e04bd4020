/*
 * Four subtypes of a point-to-point topic.
 */
package com.solbetia.xcfd.im.base;

public enum SubP2PType {

    C2C,

    C2O,

    O2C,

    O2O;

}
