/*
 * One report record wrapped under report, linking a reporter and a reported user, each with an id,
 * a name and an avatar URL.
 */
package com.solbetia.xcfd.model;

public class ImReport {

    public ReportBean report;

    public static class ReportBean {
        /**
         * id : 7
         * content : a,b,c
         * reporter : {"id":2,"name":""}
         * user : {"id":1,"name":""}
         */

        public int id;
        public String created_at;
        /**
         * Per the sample above, content is a single comma-separated string such as a,b,c, not a
         * list.
         */
        public String content;
        public ReporterBean reporter;
        public UserBean user;

        public static class ReporterBean {
            /**
             * id : 2
             * name :
             * avatar_url
             */

            public int id;
            public String name;
            public String avatar_url;
        }

        public static class UserBean {
            /**
             * id : 1
             * name :
             * avatar_url
             */

            public int id;
            public String name;
            public String avatar_url;
        }
    }
}
