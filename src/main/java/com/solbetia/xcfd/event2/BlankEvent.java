/*
 * Has no state, so instances differ from other events only by class.
 */
package com.solbetia.xcfd.event2;

public class BlankEvent {
}
