/*
 * Empty abstract base type shared by the robot content elements and containers.
 */
package com.solbetia.xcfd.nim.robot.element;

public abstract class RobotElement {
}
