/*
 * List of fee tiers, each giving a fee for the span from begin to end.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class FeeModel {

    public List<ResultBean> result;

    public static class ResultBean {

        public int begin;
        public int end;
        public int fee;
    }
}
