/*
 * Shows two RedPacketRecordFragment pages in a ViewPager, from newInstance(true) and
 * newInstance(false) in that order, under a SlidingTabLayout titled received and sent.
 * setReceivedAmount and setSendAmount write the given text into the two total views, so they must
 * not be called before onCreate has looked those views up.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.nim.ui.fragment.RedPacketRecordFragment;
import com.solbetia.xcfd.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Red packet records: a received and a sent tab, each showing its total above the list.
 */
public class RedPacketRecordActivity extends BaseActivity {

    private TextView receivedAmount, sendAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_record_activity);
        // Both total views are looked up once here; the setters below depend on them being set.
        receivedAmount = (TextView) findViewById(R.id.tv_received_amount);
        sendAmount = (TextView) findViewById(R.id.tv_send_amount);
        findViewById(R.id.back_image).setOnClickListener(v -> finish());
        // Order matters: page 0 is the received list and page 1 the sent list, matching the two
        // tab titles passed below.
        List fragments = new ArrayList<>();
        fragments.add(RedPacketRecordFragment.newInstance(true));
        fragments.add(RedPacketRecordFragment.newInstance(false));
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        ((SlidingTabLayout) findViewById(R.id.sliding_tablayout)).setViewPager(viewPager,
                new String[]{getString(R.string.red_packet_received), getString(R.string.red_packet_sent)});
    }

    public void setReceivedAmount(String amount) {
        receivedAmount.setText(amount);
    }

    public void setSendAmount(String amount) {
        sendAmount.setText(amount);
    }
}
