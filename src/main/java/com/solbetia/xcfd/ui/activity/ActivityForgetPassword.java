/*
 * Password-recovery screen with two tabs, phone and email, backed by a two-page ViewPager holding
 * FragmentPhone and FragmentEmail. Tapping a tab label or swiping recolours the labels and moves a
 * half-screen-wide underline by changing its left margin. A tab tap also switches the page, which
 * then repeats the same styling through onPageSelected. A result code of 100 from any launched
 * activity closes this screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.fragment.FragmentEmail;
import com.solbetia.xcfd.ui.fragment.FragmentPhone;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：找回密码
 * -通过手机找回密码
 * -通过邮箱找回密码
 */
public class ActivityForgetPassword extends BaseActivity implements View.OnClickListener {
    ImageButton ibTopLeft;
    TextView tvTopName, phone, email;
    ViewPager viewPager;
    View underline;
    /**
     * Half the screen width, computed before initView; it is both the underline's width and its
     * left margin under the email tab.
     */
    int underLineWidth;
    private LinearLayout.LayoutParams underlineParams;

    private List<Fragment> fragmentList;
    private FragmentPhone fragmentPhone;
    private FragmentEmail fragmentEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        underLineWidth = DensityUtils.getScreenWidth() / 2;
        initView();
        initListener();
    }

    private void initView() {
        ibTopLeft = (ImageButton) this.findViewById(R.id.ib_top_left);
        tvTopName = (TextView) this.findViewById(R.id.tv_top_name);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        underline = findViewById(R.id.v_underline);

        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        tvTopName.setText("找回密码");

        // List order defines page order: index 0 is phone and index 1 is email.
        fragmentList = new ArrayList<>();
        fragmentPhone = new FragmentPhone();
        fragmentEmail = new FragmentEmail();
        fragmentList.add(fragmentPhone);
        fragmentList.add(fragmentEmail);

        // The underline is 2 pixels high; this single params object is mutated and reapplied on
        // every tab change.
        this.underlineParams = new LinearLayout.LayoutParams(underLineWidth, 2);
        underlineParams.leftMargin = 0;
        underline.setLayoutParams(underlineParams);
    }

    private void initListener() {
        ibTopLeft.setVisibility(View.VISIBLE);
        ibTopLeft.setOnClickListener(this);
        phone.setOnClickListener(this);
        email.setOnClickListener(this);

        ActivityForgetPassword.MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // A limit of 2 keeps both pages' fragments alive, so switching tabs does not recreate
        // their views.
        viewPager.setOffscreenPageLimit(2);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions match the fragment list order: 0 highlights phone with the underline at
            // the left edge, and 1 highlights email with the underline shifted by half the screen.
            switch (position) {
                case 0:
                    clearTextViewBg();
                    phone.setTextColor(getResources().getColor(R.color.selector_red));

                    underlineParams.leftMargin = 0;
                    underline.setLayoutParams(underlineParams);
                    break;
                case 1:
                    clearTextViewBg();
                    email.setTextColor(getResources().getColor(R.color.selector_red));

                    underlineParams.leftMargin = underLineWidth;
                    underline.setLayoutParams(underlineParams);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_top_left:
                finish();
                break;
            case R.id.phone:
                clearTextViewBg();
                phone.setTextColor(ActivityForgetPassword.this.getResources().getColor(R.color.selector_red));
                underlineParams.leftMargin = 0;
                underline.setLayoutParams(underlineParams);
                // setCurrentItem fires onPageSelected when the page actually changes, which
                // reapplies the same colour and margin.
                viewPager.setCurrentItem(0);
                break;
            case R.id.email:
                clearTextViewBg();
                email.setTextColor(ActivityForgetPassword.this.getResources().getColor(R.color.selector_red));
                underlineParams.leftMargin = underLineWidth;
                underline.setLayoutParams(underlineParams);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Serves pages straight from fragmentList, so its size and order give the page count and
     * indices.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Resets both labels to black before the selected one is turned red.
     */
    private void clearTextViewBg() {
        phone.setTextColor(getResources().getColor(R.color.selector_black));
        email.setTextColor(getResources().getColor(R.color.selector_black));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 from any request closes this screen as well, regardless of request code.
        if (resultCode == 100) {
            finish();
        }
    }
}
