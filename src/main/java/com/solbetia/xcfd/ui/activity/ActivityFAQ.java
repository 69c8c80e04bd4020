/*
 * Shows a help menu of six entries. Tapping an entry opens ActivityIntroPage on an address made by
 * appending a fixed suffix to AppConfig.baseAddress, titled with that entry's own label text, and
 * slides it in from the right. onCreate must set the layout before initViews looks up the views,
 * and bindListeners needs those lookups done, since it attaches one shared listener that branches
 * on the clicked view's id. The back button closes the screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.app.R;

public class ActivityFAQ extends BaseActivity {


    /**
     * The TextViews supply the titles passed to the detail page. The three RelativeLayouts are the
     * tap targets for the account, trade and fund rows, while the disclaimer, protocol and help
     * labels are their own tap targets.
     */
    TextView titleView;
    ImageButton backButton;
    TextView aboutAccountText;
    TextView aboutTradeText;
    TextView aboutFundText;
    private RelativeLayout aboutAccountLayout;
    private RelativeLayout aboutTradeLayout;
    private RelativeLayout aboutFundLayout;
    TextView disclaimerText;
    TextView userProtocolText;
    TextView helpDocumentationText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window background before the layout is set, so any area the layout does not
        // cover shows the container colour.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.global_container_bg));
        setContentView(R.layout.activity_faq);
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_base_activity_title);
        backButton = findViewById(R.id.ib_base_top_left);
        aboutAccountText = findViewById(R.id.tv_faq_about_account);
        aboutTradeText = findViewById(R.id.tv_faq_about_trade);
        aboutFundText = findViewById(R.id.tv_faq_about_fund);
        aboutAccountLayout = findViewById(R.id.rl_faq_about_account);
        aboutTradeLayout = findViewById(R.id.rl_faq_about_trade);
        aboutFundLayout = findViewById(R.id.rl_faq_about_fund);
        disclaimerText = findViewById(R.id.tv_disclaimer);
        userProtocolText = findViewById(R.id.tv_user_protocol);
        helpDocumentationText = findViewById(R.id.tv_help_documentation);
    }

    private void bindListeners() {
        // Besides wiring clicks, this sets the shared title bar text and makes its back button
        // visible explicitly.
        titleView.setText(getString(R.string.faq));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
        aboutAccountLayout.setOnClickListener(clickListener);
        aboutTradeLayout.setOnClickListener(clickListener);
        aboutFundLayout.setOnClickListener(clickListener);
        disclaimerText.setOnClickListener(clickListener);
        userProtocolText.setOnClickListener(clickListener);
        helpDocumentationText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all seven views, and ids not listed in the switch do nothing. Each page
     * case reads its label text at click time, so the detail title follows the label as it is
     * shown then.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_base_top_left:
                    finish();
                    break;
                case R.id.rl_faq_about_account:
                    // For example, the account row opens AppConfig.baseAddress +
                    // "live_about_account" titled with the account label. It uses the
                    // three-argument start, so the bar is shown, the share flag is true, the type
                    // is 0 and no tracking tag is sent.
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_about_account", aboutAccountText.getText().toString());
                    // Called right after start so the new screen enters from the right while this
                    // one leaves to the left. Every page case uses the same pair.
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.rl_faq_about_trade:
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_about_trade", aboutTradeText.getText().toString());
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.rl_faq_about_fund:
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_about_fund", aboutFundText.getText().toString());
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.tv_disclaimer:
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_disclaimer", disclaimerText.getText().toString());
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.tv_user_protocol:
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_useragreement", userProtocolText.getText().toString());
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.tv_help_documentation:
                    ActivityIntroPage.start(ActivityFAQ.this,
                            AppConfig.baseAddress + "live_help", helpDocumentationText.getText().toString());
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
            }
        }
    };
}
