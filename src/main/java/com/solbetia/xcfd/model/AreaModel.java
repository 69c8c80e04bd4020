/*
 * Area with a code and title, optionally inside a city that also names its province. getAddress
 * joins these into one line.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.NumberFormatUtil;

public class AreaModel {

    public int id;
    public String code;
    public String title;

    public CityBean city;


    /**
     * With a city, joins province_title, the city title and title with single spaces, so A, B and
     * C give "A B C". A null part prints as null, so formatOrDash never gets null on this branch.
     * Without a city, only title is passed.
     */
    public String getAddress() {
        if (city != null) {
            return NumberFormatUtil.formatOrDash(city.province_title + " " + city.title + " " + title);
        }
        return NumberFormatUtil.formatOrDash(title);
    }

    public static class CityBean {

        public int id;
        public String code;
        public int province_id;
        public String title;
        public String province_title;
        public String province_code;
    }
}
