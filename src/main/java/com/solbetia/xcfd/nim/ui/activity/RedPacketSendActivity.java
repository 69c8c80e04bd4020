/*
 * Reads topic_id from the intent and, on the send button, validates amount and count before
 * posting them with a remark to RedPacketApi.sendRedPacket. When the reply carries a red_packet,
 * it builds an ImRedPacketModel from the packet's category name, uuid and remark and sends it as
 * JSON through MsgHelp.sendText. Only then does it set RESULT_OK and finish. A reply without a
 * packet leaves the screen open and sends no message. The request is registered through addCall.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.custom.ImRedPacketModel;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.RedPacketApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a red packet into the topic named by "topic_id": the packet is made on the server, then
 * posted into the topic as a RED_PKG message.
 */
public class RedPacketSendActivity extends BaseActivity {

    private EditText amountEdit, qtyEdit, remarkEdit;
    private long topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_send_activity);
        // 0 stands for no topic; send then does nothing.
        topicId = getIntent().getLongExtra("topic_id", 0);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        qtyEdit = (EditText) findViewById(R.id.et_qty);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        findViewById(R.id.back_image).setOnClickListener(v -> finish());
        findViewById(R.id.tv_send).setOnClickListener(v -> send());
    }

    private void send() {
        UserModel user = getCurrentUser();
        String amount = amountEdit.getText().toString().trim();
        // An empty or non-numeric count becomes 0, which the check below rejects.
        int qty = NumberUtils.toInt(qtyEdit.getText().toString().trim(), 0);
        // Returns silently, with no toast, when no user is logged in or no topic was given.
        if (user == null || topicId == 0) return;
        // The amount must parse to more than 0: "0.5" passes, while "0" and "abc" fail. It is then
        // sent as the trimmed text, not the parsed number.
        if (NumberUtils.toDouble(amount, 0) <= 0 || qty <= 0) {
            StaticToast.showShort(getString(R.string.red_packet_input_error));
            return;
        }
        String remark = remarkEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("qty", qty);
        // A qty above 1 sends category 2, otherwise 1; for example, qty 3 gives 2 and qty 1 gives
        // 1.
        params.put("category", qty > 1 ? 2 : 1);
        // A blank remark, including one made only of spaces, is replaced by the default remark
        // string.
        params.put("remark", StringUtils.isBlank(remark) ? getString(R.string.red_packet_default_remark) : remark);
        addCall(RedPacketApi.sendRedPacket(this, user.authentication_token, params, new ResponseCallback<RedPacketModel>() {
            @Override
            public void onResp(RedPacketModel data, HeaderModel headModel) {
                // Stops if the screen is closing or the reply has no red_packet, so no chat
                // message is sent unless the server returned a packet.
                if (isFinishing() || data == null || data.red_packet == null) return;
                ImRedPacketModel packet = new ImRedPacketModel();
                packet.title = data.red_packet.category_name;
                packet.redPacketID = data.red_packet.uuid;
                packet.content = data.red_packet.remark;
                MsgHelp.sendText(MessageType.RED_PKG, topicId, JsonUtils.toJson(packet));
                setResult(RESULT_OK);
                finish();
            }
        }));
    }
}
