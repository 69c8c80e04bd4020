/*
 * Shows a guide dialog whose pager holds one page per entry in the image, title and content
 * arrays, each page with a background image, a title and a text, plus a row of dot indicators that
 * follows the selected page. onCreate finds pointGroup, then calls addPages, which builds every
 * page and adds its dot in the same loop, so page i and dot i always match. The page list is
 * handed to the adapter by reference. A page-change listener moves the selected state between
 * dots, and the close icon dismisses the dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.NoScrollViewPager;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends Dialog implements View.OnClickListener{
    /**
     * The three arrays are read with the same index in addPages, so they must stay the same
     * length; the length of guideImages sets how many pages and dots exist.
     */
    private int[] guideImages = {R.drawable.pop_pay_guide_01,R.drawable.pop_pay_guide_02,R.drawable.pop_pay_guide_03};
    private int[] guideTitles = {R.string.string_title_one,R.string.string_title_two,R.string.string_title_three};
    private int[] guideContents = {R.string.string_content_one,R.string.string_content_two,R.string.string_content_three};
    /**
     * Filled only in addPages, then given to GuidePagerAdapter, which reads this same list.
     */
    private List<View> pages = new ArrayList<>();
    private Context    context;
    private LinearLayout pointGroup;
    private LinearLayout.LayoutParams pointParams;
    public GuideDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        // Kept for inflating pages and creating dot views after the dialog is built.
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        Window window = getWindow();
        assert window != null;
        // The window fills the screen width, and its height wraps the layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        NoScrollViewPager vp = (NoScrollViewPager) findViewById(R.id.viewpager);
        // This must be assigned before addPages runs, because addPointIndicator adds each dot to
        // it.
        pointGroup = (LinearLayout) findViewById(R.id.pointgroup);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        addPages();
        GuidePagerAdapter gupp = new GuidePagerAdapter(pages);
        vp.setAdapter(gupp);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0 to match the first dot, which addPointIndicator marks selected. For
            // example, jumping from page 0 to page 2 selects dot 2, clears dot 0, and stores 2.
            int lastPosition;
            @Override
            public void onPageSelected(int position) {
                pointGroup.getChildAt(position).setSelected(true);
                pointGroup.getChildAt(lastPosition).setSelected(false);
                lastPosition = position;
            }
        });

    }
    private void addPages(){
        for(int i = 0 ; i < guideImages.length ; i++){
            // Inflated with no parent, so the adapter can attach each page to the pager later.
            View v = LayoutInflater.from(context).inflate(R.layout.alipy_guide_view,null,false);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            TextView content = (TextView) v.findViewById(R.id.tv_content);
            title.setText(guideTitles[i]);
            content.setText(guideContents[i]);
            v.setBackgroundResource(guideImages[i]);
            pages.add(v);
            // The dot is added in the same pass as its page, so the dot's child index equals the
            // page position.
            addPointIndicator(i);
        }
    }

    private void addPointIndicator(int i) {
        // The layout params are built once and shared by every dot, giving an 8 dp square.
        if(pointParams == null){
            pointParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointParams.width=DensityUtils.dpToPx(8.0F);
            pointParams.height=DensityUtils.dpToPx(8.0F);
        }

        ImageView imageView=new ImageView(context);
        imageView.setImageResource(R.drawable.shape_point_selector);
        // Only the first dot starts selected; later dots get an 8 dp left margin to space the row.
        if(i!=0){
            pointParams.leftMargin=DensityUtils.dpToPx(8.0F);
            imageView.setSelected(false);
        }else{
            imageView.setSelected(true);
        }
        //设置点点的宽高
        imageView.setLayoutParams(pointParams);
        pointGroup.addView(imageView);
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view that registers this listener.
        this.dismiss();
    }

    /**
     * Serves the pages built ahead of time instead of creating them on demand. instantiateItem
     * attaches the stored view and returns that same view as the page key, which isViewFromObject
     * matches by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;
        GuidePagerAdapter(List<View> views){
            this.views = views;
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the stored view but keeps it in the list, so it can be attached again when
            // its page returns.
            container.removeView(views.get(position));
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
}
