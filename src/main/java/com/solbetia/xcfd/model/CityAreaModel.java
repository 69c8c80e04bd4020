/*
 * Holds a list of area records.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class CityAreaModel {

    public List<AreaModel> areas;
}
