/*
 * Carries the result of someone opening a red packet and builds the notice line shown in chat
 * about who claimed whose packet.
 */
package com.solbetia.xcfd.im.custom;

import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;

public class ImRedPacketOpenModel {
    public String redPacketID;
    public int remaining_qty;
    public boolean content;


    /**
     * Returns null when senderId is empty. If the signed-in user's id equals senderId, the text
     * says you claimed your own packet; otherwise it names sendName as claiming yours. A missing
     * user model counts as not being the sender.
     */
    public String getDesc(String senderId, String sendName){

        if (TextUtils.isEmpty(senderId)) {
            return null;
        }
        UserModel model = SolbeTiaApplication.getInstance().getUserModel();

        String s = String.format("%s领取了%s的红包", model != null && model.id.equals(senderId) ? "你" : sendName,
                model != null && model.id.equals(senderId) ? "自己" : "你");
        // When no packets remain, a note that your packet is all claimed is appended.
        if (remaining_qty == 0) {
            s = s + "，你的红包已被领完";
        }
        return s;
    }
}
