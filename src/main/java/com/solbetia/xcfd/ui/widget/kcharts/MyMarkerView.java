/*
 * Marker popup for chart highlights. For a candle entry it shows open, high, low and close, and
 * the date when the entry's data carries a label list; any other entry shows only its Y value.
 * getOffset places the popup above the touched point. It shifts the popup sideways using the touch
 * x that the caller supplies through setDownX, keeping it inside the screen width.
 */
package com.solbetia.xcfd.ui.widget.kcharts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private final LinearLayout llCandle;
    private TextView tvContent,tvTime,tvOpen,tvUp,tvLow,tvClose;
    private final int screenWidth;
    /**
     * Touch x in pixels, supplied by the caller through setDownX; stays 0 until then.
     */
    private float downX = 0;

    /**
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        screenWidth = DensityUtils.getScreenWidth();
        tvContent = findViewById(R.id.tvContent);
        tvTime = findViewById(R.id.tv_time);
        tvOpen = findViewById(R.id.tv_open);
        tvUp = findViewById(R.id.tv_up);
        tvLow = findViewById(R.id.tv_low);
        tvClose = findViewById(R.id.tv_close);
        llCandle = findViewById(R.id.ll_candle);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if( e instanceof CandleEntry) {
            llCandle.setVisibility(VISIBLE);
            tvContent.setVisibility(GONE);
            CandleEntry ce = (CandleEntry) e;
            tvOpen.setText("开: "+ce.getOpen());
            tvUp.setText("高: "+ce.getHigh());
            tvLow.setText("低: "+ce.getLow());
            tvClose.setText("收: "+ce.getClose());
            if (ce.getData() != null) {
                List<String> tradeDate = (List<String>) ce.getData();
                if (!TextUtils.isEmpty(tradeDate.get((int) e.getX()))) {
                    tvTime.setVisibility(VISIBLE);
                    tvTime.setText(tradeDate.get((int) e.getX()));
                }
            }
        }else {
            llCandle.setVisibility(GONE);
            tvContent.setVisibility(VISIBLE);
            tvContent.setText(String.valueOf(e.getY()));
        }
        super.refreshContent(e, highlight);
    }


    public void setDownX(float downX) {
        this.downX = downX;
    }

    @Override
    public MPPointF getOffset() {
        int width = -getWidth() / 2;
        if (downX < getWidth()/2) {
            width = 0;
        }
        if (screenWidth -downX < getWidth()/2){
            width = -getWidth() ;
        }
        return new MPPointF(width, -getHeight());
    }


}
