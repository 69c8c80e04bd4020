/*
 * Lists several legal and help entries and opens each one in ActivityIntroPage with a web address
 * and a page title. initViews finds the views and sets the header title, then setListeners
 * attaches one shared listener whose handleClick dispatches on the view id. Three entries take
 * their page title from the tapped view's own text. The privacy and risk entries pass fixed titles
 * plus three further arguments. Each page start is followed by a slide-from-right transition, and
 * the back button just finishes.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;

public class DisclaimerActivity extends BaseActivity {


    /**
     * These views are kept as fields because handleClick reads the labels of three of them when
     * building page titles.
     */
    private TextView userProtocolView, disclaimerView, helpView, riskView, privacyView;

    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disclaimer_activity_layout);
        initViews();
    }

    private void initViews() {
        userProtocolView = findViewById(R.id.user_protocol);
        disclaimerView = findViewById(R.id.disclaimer);
        helpView = findViewById(R.id.help_documentation);
        TextView countView = findViewById(R.id.total_count);
        backButton = findViewById(R.id.back);
        riskView = findViewById(R.id.risk);
        privacyView = findViewById(R.id.privacy);

        countView.setText(getString(R.string.title_activity_intro));

        setListeners();
    }

    private void setListeners() {
        // One listener serves all six views and handleClick routes by id, so a new entry needs
        // both a setOnClickListener call here and a case in handleClick.
        View.OnClickListener onClickListener = view -> handleClick(view);
        userProtocolView.setOnClickListener(onClickListener);
        disclaimerView.setOnClickListener(onClickListener);
        helpView.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
        riskView.setOnClickListener(onClickListener);
        privacyView.setOnClickListener(onClickListener);

    }


    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                finish();
                break;
            }

            case R.id.user_protocol: {
                // The page title is the label as displayed, so it follows whatever string resource
                // the layout shows.
                ActivityIntroPage.start(mContext, "https://www.broker.example/zh-hans/user-agreement", userProtocolView.getText().toString());
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
            break;

            case R.id.disclaimer: {
                ActivityIntroPage.start(mContext, "https://www.broker.example/zh-hans/user-agreement", disclaimerView.getText().toString());
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
            break;

            case R.id.help_documentation: {
                ActivityIntroPage.start(mContext, "https://www.broker.example/zh-hans/user-agreement", helpView.getText().toString());
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
            break;
            case R.id.privacy: {
                // Unlike the label-based entries, this call passes a fixed title and three extra
                // arguments to the longer start overload.
                ActivityIntroPage.start(mContext, "https://www.broker.example/zh-hans/user-agreement", "隐私政策", true, false, null);
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
            break;
            case R.id.risk: {
                ActivityIntroPage.start(mContext, "https://www.broker.example/zh-hans/user-agreement", "风险提示书", true, false, null);
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
            break;

            // Clicks from any view without a case here are ignored.
            default:
                break;
        }
    }

}
