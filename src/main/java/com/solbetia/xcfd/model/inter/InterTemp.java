/*
 * Holds a response with an action, an order number, a success flag and nested params. The params
 * carry a url and a block of payment data fields. DataBean.toPostParams joins those data fields
 * into one key=value string separated by &.
 */
package com.solbetia.xcfd.model.inter;

public class InterTemp {
    public String action;
    public String order_no;
    public ParamsBean params;
    public boolean success;
    public static class ParamsBean {

        public String url;
        public DataBean data;

        public static class DataBean {

            public int appkey;
            public double coin_amount;
            public String coin_sign;
            public String company_order_num;
            public String sync_url;
            public String async_url;
            public String goods_name;
            public String id_card_num;
            public int id_card_type;
            public String email;
            public String phone;
            public String area_code;
            public String username;
            public int kyc;
            public int order_time;
            public String sign;
            
            public String toPostParams(){
                // Values are appended as they are: a null string field appears as the text "null",
                // and coin_amount uses Java's double text, such as 100.0. Keys run in alphabetical
                // order except sign, which always comes last.
                return "appkey="+ appkey +
                        "&area_code="+ area_code+
                        "&async_url="+ async_url+
                        "&coin_amount="+ coin_amount+
                        "&coin_sign="+ coin_sign+
                        "&company_order_num="+ company_order_num+
                        "&email="+ email+
                        "&goods_name="+ goods_name+
                        "&id_card_num="+ id_card_num+
                        "&id_card_type="+ id_card_type+
                        "&kyc="+ kyc+
                        "&order_time="+ order_time+
                        "&phone="+ phone+
                        "&sync_url="+ sync_url+
                        "&username="+ username+
                        "&sign="+ sign;
            }
            
        }
    }
}
