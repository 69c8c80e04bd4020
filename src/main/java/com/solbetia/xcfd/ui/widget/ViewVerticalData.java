/*
 * Compound view showing a name, a current value, a change amount and a change percentage, coloured
 * and marked with an arrow by the sign of the percentage. initView inflates the child layout into
 * this view and keeps its text and image views, and setParams fills them.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.util.FormatUtil;
import com.solbetia.xcfd.util.ImageLoaderUtil;

/**
 *
 * <p>Description   : 自定义垂直展示数据的视图 </p>
 */
public class ViewVerticalData extends LinearLayout {

    private TextView  tvIndexName;
    private TextView  tvValue;

    private TextView  tvRatenum;
    private TextView  tvRatePer;
    private ImageView ivArrow;

    public ViewVerticalData(Context context) {
        super(context);
        initView();
    }

    public ViewVerticalData(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewVerticalData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so v is this layout and the lookups search the inflated children.
        View v = inflater.inflate(R.layout.layout_vertical_data, this, true);
        tvIndexName = (TextView) v.findViewById(R.id.index_name);
        tvValue = (TextView) v.findViewById(R.id.value);
        tvRatenum = (TextView) v.findViewById(R.id.rate_num);
        tvRatePer = (TextView) v.findViewById(R.id.rate_per);
        ivArrow = (ImageView) v.findViewById(R.id.arrow);
    }

    public  void setParams(String name, String value, String proportion ){
        // Both numeric strings are parsed first, so a null or non-numeric value or proportion
        // throws before any view is updated.
        double v = Double.valueOf(value);
        double p = Double.valueOf(proportion);
        tvIndexName.setText(name);
        // A positive change gets red with an up arrow, zero gets the neutral colour with the arrow
        // hidden, and a negative change gets green with a down arrow.
        if(p>0) {
            tvValue.setTextColor(getContext().getResources().getColor(R.color.red));
            ivArrow.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayDrawable(R.drawable.arrow_red_up,ivArrow);
            tvRatePer.setTextColor(getContext().getResources().getColor(R.color.red));
            tvRatenum.setTextColor(getContext().getResources().getColor(R.color.red));
        }else if(p ==0 ){
            tvValue.setTextColor(getContext().getResources().getColor(R.color.color_33));
            ivArrow.setVisibility(View.GONE);
            tvRatePer.setTextColor(getContext().getResources().getColor(R.color.color_33));
            tvRatenum.setTextColor(getContext().getResources().getColor(R.color.color_33));
        } else {
            tvValue.setTextColor(getContext().getResources().getColor(R.color.green));
            ivArrow.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayDrawable(R.drawable.arrow_green_down,ivArrow);
            tvRatePer.setTextColor(getContext().getResources().getColor(R.color.green));
            tvRatenum.setTextColor(getContext().getResources().getColor(R.color.green));
        }
        // The change amount is derived from the current value and the percentage: previous value =
        // v / (1 + p/100), so v 110 and p 10 give 110 - 100 = 10, and a negative p yields a
        // negative change.
        tvRatenum.setText(FormatUtil.numFormat(false,2,v-(v/( 1.0 +p/100 ))));
        // The proportion string is passed unparsed for the percentage display.
        tvRatePer.setText(FormatUtil.percentageFormat(proportion));
        tvValue.setText(FormatUtil.numFormat(2,v));
    }

}
