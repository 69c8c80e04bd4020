/*
 * Wraps one options object of order fields (merchant code, interface version, notify URL, amount,
 * product name, order number and time, signature and sign type, redo flag), all kept as strings.
 * Both classes override toString to print their fields.
 */
package com.solbetia.xcfd.model;

public class WelsaLiaModel {
    public DPModel options;

    public static class DPModel {
        public String merchant_code;
        public String interface_version;
        public String notify_url; //后台回调
        public String order_amount;
        public String product_name; //币种
        public String order_no;
        public String order_time;
        public String sign;
        public String sign_type;
        public String redo_flag;

        @Override
        public String toString() {
            // Prints every field except redo_flag, in declaration order.
            return "DPModel{" +
                    ", merchant_code='" + merchant_code + '\'' +
                    ", interface_version='" + interface_version + '\'' +
                    ", notify_url='" + notify_url + '\'' +
                    ", order_amount='" + order_amount + '\'' +
                    ", product_name='" + product_name + '\'' +
                    ", order_no='" + order_no + '\'' +
                    ", order_time='" + order_time + '\'' +
                    ", sign='" + sign + '\'' +
                    ", sign_type='" + sign_type + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // options must be non-null, since toString is called on it directly.
        return "WelsaLiaModel{" +
                "options=" + options.toString() +
                '}';
    }
}
