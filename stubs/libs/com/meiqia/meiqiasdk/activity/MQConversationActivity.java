/* Stand-in for Meiqia SDK's chat screen (not served): lists the agent's messages and marks them read. */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meiqia.core.MQManager;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        StringBuilder sb = new StringBuilder();
        // Meiqia's chat screen connects and sends; this stub only lists stored messages, marking
        // each read.
        for (MQMessage m : MQMessageManager.getInstance(this).getMessages()) {
            sb.append(m.getContent()).append('\n');
            MQManager.getInstance(this).updateMessage(m.getId(), true);
        }
        text.setText(sb);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
