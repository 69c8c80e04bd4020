/*
 * Holds a fee reply: status, message, sequence, and a list of DataBean entries with fields c and
 * pe.
 */
package com.solbetia.xcfd.model.websocket;

import java.util.List;

public class ApiFee extends BaseModel {

    public int status;
    public Object message;
    public String sequence;
    public List<DataBean> data;

    public static class DataBean {
        public String c;
        public double pe;
    }
}
