/*
 * Robot element that holds a list of child elements of type T, so a container can itself sit among
 * other elements.
 */
package com.solbetia.xcfd.nim.robot.element;

import java.util.List;

public abstract class RobotElementContainer<T extends RobotElement> extends RobotElement {

    private List<T> elements;

    public List<T> getElements() {
        return elements;
    }
}
