package com.solbetia.xcfd.model;

import java.util.List;

/**
 * A list of message entries, each with category, creation time, content and an unread count.
 */
public class MsgCenterModel {

    public List<MCMsg> messages;

    public static class MCMsg {
        public String category;
        public String created_at;
        public String content;
        /**
         * Starts at 0, so an entry whose input omits the count reads as having nothing unread.
         */
        public int unread_count = 0;

    }

}
