/*
 * Shows a fixed set of red-packet rules, each a title with a block of text, in a vertical list.
 * onCreate calls addRules before initViews, so the list already holds all five entries when it is
 * given to the adapter. The rule texts are written in code rather than string resources, and they
 * appear in the order they are added.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRulesActivity extends BaseActivity {

    /**
     * Filled once in onCreate and not changed anywhere else in this class, so the adapter's data
     * stays the same for the life of the screen.
     */
    List<RedPacketRule> rules = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_rule_activity);
        addRules();
        initViews();
    }

    private void addRules() {
        rules.add(new RedPacketRule("什么是红包", "红包包含本金与赠金，以拼手气的方式发放；发送时指定红包金额和个数，领取人可以得到随机金额，并存入ACME账户资金。"));
        rules.add(new RedPacketRule("如何发放ACME红包?", "入金过的用户可进入【实况】页面发送红包。\n输入要发的红包金额及对应红包个数，确认信息并支付。"));
        rules.add(new RedPacketRule("如何领取ACME红包?", "用户可进入【实况】页面点击红包消息领取红包。\n如果您的ACME账户不满足身份实名认证，将无法领取红包，需要在完善身份信息后才能领取。"));
        rules.add(new RedPacketRule("红包退回说明", "红包的有效期为48小时，如果在有效期内未被领完，剩余资金将按照原路返回到发送者的账户中。"));
        rules.add(new RedPacketRule("ACME发红包额度及笔数限制", "红包本金发放：单个红包限额50美金，每次最多发50个红包，最低5个红包。\n单日发本金红包上限为100美金（赠金红包发放无单日限额）。"));
    }

    private void initViews() {
        findViewById(R.id.ib_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.red_packet_rule));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The adapter gets the rules list and the item layout; each row is filled by onBindHolder
        // below.
        recyclerView.setAdapter(new BaseRecyclerAdapter<RedPacketRule>(this, rules,R.layout.red_packet_rule_item_layout) {
            @Override
            public void onBindHolder(BaseViewHolder holder, int position, RedPacketRule item, Object obj) {
                // Each row shows the rule's title and content in the item layout's title and
                // content views.
                holder.setText(R.id.title, item.title);
                holder.setText(R.id.content, item.content);
            }
        });
    }

    /**
     * Simple holder for one rule's title and text; as a non-static inner class, each instance also
     * keeps a reference to the activity.
     */
    private class RedPacketRule {
        String title;
        String content;

        RedPacketRule(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

}
