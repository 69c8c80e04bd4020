package com.solbetia.xcfd.model;

/**
 * Wrapper holding a status flag and a message.
 */
public class BankResultModel {


    /**
     * result : {"status":true,"msg":"ok"}
     */

    public BankResult result;

    public static class BankResult {
        /**
         * status : true
         * msg : ok
         */

        public boolean status;
        public String msg;
    }
}
