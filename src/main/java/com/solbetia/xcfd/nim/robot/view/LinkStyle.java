/*
 * Holds a single colour value for link styling, read through getColor.
 */
package com.solbetia.xcfd.nim.robot.view;

public class LinkStyle {

    private int color;

    public int getColor() {
        return color;
    }
}
