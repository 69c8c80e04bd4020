/*
 * Image element of robot content: holds a url exposed through getUrl, plus enabled and visible
 * flags that both default to true.
 */
package com.solbetia.xcfd.nim.robot.content;

import com.solbetia.xcfd.nim.robot.element.RobotElement;

public class RobotImageElement extends RobotElement {

    private String url;

    private boolean enabled = true;

    private boolean visible = true;

    public String getUrl() {
        return url;
    }
}
