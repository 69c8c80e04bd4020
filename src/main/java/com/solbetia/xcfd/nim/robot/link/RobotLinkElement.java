/*
 * Link element: a container whose children may be any kind of RobotElement.
 */
package com.solbetia.xcfd.nim.robot.link;

import com.solbetia.xcfd.nim.robot.element.RobotElement;
import com.solbetia.xcfd.nim.robot.element.RobotElementContainer;

public class RobotLinkElement extends RobotElementContainer<RobotElement> {
}
