package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.model.VipRuleModel;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows VIP rule text as a three-item list built from string resources. A footer shows upgrade
 * amounts passed in through the "upgradeAmounts" int-array extra. onCreate builds the footer
 * first, then the empty list, then the adapter that needs both, and only then fills the list and
 * refreshes the adapter.
 */
public class VipRuleActivity extends ExtendBaseActivity {
    /**
     * The adapter is given this same list, so items added in loadRules appear once
     * notifyDataSetChanged runs.
     */
    List<VipRuleModel> rules;
    private RecyclerView              recyclerView;
    MBaseQuickAdapter<VipRuleModel, BaseViewHolder> adapter;
    /**
     * Built in initViews and attached as the adapter's footer, so it must exist before
     * setupAdapter runs.
     */
    View    footerView;
    private int[]     upgradeAmounts;

    private void initViews() {
        Intent intent = getIntent();

        recyclerView = (RecyclerView) findViewById(R.id.avr_rv_revcycleview);
        // Inflated with no parent; the adapter places it when it is added as the footer.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.bottom_activity_vip_rule, null);
        ((LinearLayout) footerView.findViewById(R.id.bavr_ll_bottomConatiner)).setDividerDrawable(getSkinCompatDrawable(R.drawable.shape_divison_line_skin));

        // A null intent skips the amounts, but the footer was already inflated, so the adapter
        // still gets it.
        if (intent == null) return;
        upgradeAmounts = getIntent().getIntArrayExtra("upgradeAmounts");

        List<View> viewList = new ArrayList<>();
        viewList.add(footerView.findViewById(R.id.tv_amount_1));
        viewList.add(footerView.findViewById(R.id.tv_amount_2));
        viewList.add(footerView.findViewById(R.id.tv_amount_3));
        viewList.add(footerView.findViewById(R.id.tv_amount_4));
        viewList.add(footerView.findViewById(R.id.tv_amount_5));
        viewList.add(footerView.findViewById(R.id.tv_amount_6));
        viewList.add(footerView.findViewById(R.id.tv_amount_7));

        // A missing or empty array leaves the footer texts as the layout defines them.
        if (upgradeAmounts == null || upgradeAmounts.length <= 0) {
            return;
        }
        // Amounts fill the seven views in order: an array of three sets tv_amount_1 to
        // tv_amount_3, and entries past the seventh are dropped.
        for (int index = 0; index < upgradeAmounts.length; index++) {
            if (index < viewList.size()) {
                TextView titltTV = (TextView) viewList.get(index);
                titltTV.setText(NumberFormatUtil.formatThousands(upgradeAmounts[index]));
            }
        }
    }

    private void initRules() {
        // Must run before setupAdapter, which passes this list to the adapter.
        rules = new ArrayList<>();
    }

    private void setupAdapter() {
        adapter = new MBaseQuickAdapter<VipRuleModel, BaseViewHolder>(R.layout.item_activity_vip_rule, rules, mContext) {
            @Override
            protected void convert(BaseViewHolder holder, VipRuleModel vipRuleModel) {
                convertRule(holder, vipRuleModel);
            }

            protected void convertRule(BaseViewHolder holder, VipRuleModel vipRuleModel) {
                holder.setText(R.id.iavr_tv_title, vipRuleModel.title);

                TextView titleTrips = (TextView) holder.getView(R.id.iavr_tv_titletips);
                // A null tip hides the view, so a recycled row never shows an old tip; the first
                // rule is built with null tips for this reason.
                if (vipRuleModel.titleTips == null) {
                    titleTrips.setVisibility(View.GONE);
                } else {
                    titleTrips.setVisibility(View.VISIBLE);
                    titleTrips.setText(vipRuleModel.titleTips);
                }

                holder.setText(R.id.iavr_tv_contents, vipRuleModel.content);
            }
        };
        adapter.addFooterView(footerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadRules() {
        VipRuleModel viplevelRuleModel = new VipRuleModel(getString(R.string.avr_tv_viplevelintroduce_title),
                null,
                getResources().getString(R.string.avr_tv_viplevelintroduce));
        VipRuleModel levellengthRuleModel = new VipRuleModel(getString(R.string.avr_tv_levellength_title),
                getString(R.string.avr_tv_levellength_tips),
                getResources().getString(R.string.avr_tv_levellength));
        VipRuleModel updownRuleModel = new VipRuleModel(getString(R.string.avr_tv_updownrules_title),
                getString(R.string.avr_tv_updownrules_tips),
                getResources().getString(R.string.avr_tv_updownrules));

        rules.add(viplevelRuleModel);
        rules.add(levellengthRuleModel);
        rules.add(updownRuleModel);

        // The list is filled after the adapter is attached, so this refresh is what makes the rows
        // appear.
        adapter.notifyDataSetChanged();

    }

    // 关闭当前窗口
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_rule);
        initViews();
        initRules();

        setupAdapter();

        loadRules();
    }
}
