/*
 * Text element of robot content: holds its text, a text colour that defaults to Color.WHITE, and a
 * clickable flag that defaults to true; only the text has a getter.
 */
package com.solbetia.xcfd.nim.robot.content;

import android.graphics.Color;

import com.solbetia.xcfd.nim.robot.element.RobotElement;

public class RobotTextElement extends RobotElement {

    private String text;

    private int textColor = Color.WHITE;

    private boolean clickable = true;

    public String getText() {
        return text;
    }
}
