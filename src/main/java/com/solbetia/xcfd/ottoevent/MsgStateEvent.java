/*
 * Event that describes the unread-message state for one message type, given by one of the TYPE_
 * constants.
 */
package com.solbetia.xcfd.ottoevent;

public class MsgStateEvent {

   public boolean hasUnReadMsg;
   public int unreadMsgCount;
   public int msgType;
   public static final int TYPE_DEFAULT_MSG_PAGE = -2;
   public static final int TYPE_DEFAULT_APP = -1;
   public static final int TYPE_PRIVATE_MSG = 0;
   public static final int TYPE_PRICE_REMINDER = 1;
   public static final int TYPE_DEAL_INFO = 2;
   public static final int TYPE_NOTIFICATION = 3;

   public MsgStateEvent(boolean hasUnReadMsg, int unreadMsgCount, int msgType) {
      this.hasUnReadMsg = hasUnReadMsg;
      this.unreadMsgCount = unreadMsgCount;
      this.msgType = msgType;
      // The count is forced to 0 when hasUnReadMsg is false, so (false, 5, TYPE_PRIVATE_MSG)
      // yields a count of 0.
      if(!this.hasUnReadMsg){
         this.unreadMsgCount = 0;
      }
   }

}
