/*
 * Holds a list of strings in the field named result.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ImBlockModel {

    public List<String> result;
}
