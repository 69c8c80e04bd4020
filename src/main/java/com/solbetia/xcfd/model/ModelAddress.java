/*
 * Province list in which each province nests its cities, and each city repeats its province's id,
 * title and code.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ModelAddress {

    public List<ModelProvinces> provinces;

    public static class ModelProvinces {
        /*{
            "id": "110101",
                "title": "东城区",
                "code": "110101",
                "province_id": "110000",
                "province_title": "北京市",
                "province_code": "110000"
        }*/
        public String title;
        public String code;
        public String id;

        public List<ModelCities> cities;

        public static class ModelCities {
            public String id;
            public String title;
            public String code;
            public String province_id;
            public String province_title;
            public String province_code;
        }
    }
}
