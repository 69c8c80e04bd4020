/*
 * Span drawn in red_packet_head_color that opens RedPacketReceivedActivity when tapped, passing
 * its id as the red_packet_id extra; a null id makes the tap do nothing.
 */
package com.solbetia.xcfd.nim.text;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.nim.ui.activity.RedPacketReceivedActivity;

public class RedPacketSpan extends ClickableSpan {
    /**
     * The colour is read once per instance from the application context, so no view context is
     * needed at construction.
     */
    private int textColor = ContextCompat.getColor(SolbeTiaApplication.getAppContext(), R.color.red_packet_head_color);
    private String redPacketId;

    RedPacketSpan(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        if (redPacketId == null) {
            return;
        }
        openRedPacket(context);
    }

    private void openRedPacket(Context context) {
        Intent intent = new Intent(context, RedPacketReceivedActivity.class);
        intent.putExtra("red_packet_id", redPacketId);
        context.startActivity(intent);
    }
}
