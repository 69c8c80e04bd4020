/*
 * Shows two ClassifyListFragment pages in a ViewPager, the first given the up-list type string and
 * the second the drop-list type string, with two radio buttons serving as tabs. Tapping a radio
 * moves the pager. The page listener then checks the matching radio and asks that page's fragment
 * to refresh, so tabs and pages stay in step whichever side the change starts from. A help icon
 * opens an alert dialog that is built on first use and reused on later taps.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.fragment.ClassifyListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：涨幅榜跌幅榜
 */

public class ActivityClassifyRank extends BaseActivity {
    ImageButton backButton;
    RadioButton topRadio;
    RadioButton dropRadio;
    ImageView faqIcon;
    ViewPager viewPager;

    /**
     * Kept so the page listener can call refresh on whichever page becomes visible.
     */
    private ClassifyListFragment topFragment;
    private ClassifyListFragment dropFragment;
    private SmallAlertDialog faqDialog;

    /**
     * One listener serves back, both tabs and the help icon, chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.rb_top:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_drop:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.iv_faq:
                    // Built once; its confirm button only dismisses it, so later taps show the
                    // same instance again.
                    if (faqDialog == null) {
                        faqDialog = new SmallAlertDialog(mContext);
                        faqDialog.setTitle(getString(R.string.prompt_message));
                        faqDialog.setMessage(getString(R.string.leveraged_income_product));
                        faqDialog.setPositiveButton(getString(R.string.sure), view1 -> onFaqConfirmClick(view1));
                    }

                    faqDialog.showDialog();
                    break;
                default:
                    break;
            }
        }

        private void onFaqConfirmClick(View view1) {
            faqDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_rank);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_left);
        topRadio = (RadioButton) findViewById(R.id.rb_top);
        dropRadio = (RadioButton) findViewById(R.id.rb_drop);
        faqIcon = (ImageView) findViewById(R.id.iv_faq);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The order of the adds below makes page 0 the up list and page 1 the drop list, matching
        // the indexes used in the click and page handlers.
        List fragments = new ArrayList<>();

        topFragment = new ClassifyListFragment();
        dropFragment = new ClassifyListFragment();

        Bundle topBundle = new Bundle();
        // Each fragment reads its type from the classify_type argument, which holds a localized
        // string resource.
        topBundle.putString("classify_type", getString(R.string.up_list));
        topFragment.setArguments(topBundle);

        Bundle dropBundle = new Bundle();
        dropBundle.putString("classify_type", getString(R.string.drop_list));
        dropFragment.setArguments(dropBundle);

        fragments.add(topFragment);
        fragments.add(dropFragment);

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // A tab click and a swipe both end in onPageSelected, so the radio and refresh logic lives
        // in one place.
        viewPager.setOnPageChangeListener(pageListener);

        backButton.setOnClickListener(clickListener);
        topRadio.setOnClickListener(clickListener);
        dropRadio.setOnClickListener(clickListener);
        faqIcon.setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so it is assigned when the activity is constructed, before onCreate
     * runs initViews and attaches it.
     */
    ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position){
                case 0:
                    topRadio.setChecked(true);

                    if(topFragment != null) {
                        // refresh(false) runs on each selection of the page, not only the first.
                        topFragment.refresh(false);
                    }
                    break;
                case 1:
                    dropRadio.setChecked(true);

                    if(dropFragment != null) {
                        dropFragment.refresh(false);
                    }
                    break;
                default:
                    break;

            }
        }


    };

}
