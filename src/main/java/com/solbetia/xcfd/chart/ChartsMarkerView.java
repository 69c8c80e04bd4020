/*
 * Draws a chart marker that, besides the inflated marker layout drawn by the superclass, paints
 * rounded-box labels holding the highlighted entry's X text and formatted Y value against the
 * edges of the chart content area. refreshContent turns the highlighted entry into xText and
 * yText, and draw then chooses from drawType whether to paint the X label, the Y label or both.
 * Both steps share the cached strings and one reused box rectangle. setRect must supply the
 * content area before any label is drawn, and setPrecision must be called before refreshContent
 * for the value format to apply.
 */
package com.solbetia.xcfd.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.solbetia.app.R;
import com.solbetia.xcfd.chart.enums.AxisMode;
import com.solbetia.xcfd.chart.enums.LabelPosition;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 *
 * 可显示X，y轴 ，标签
 *
 */

@SuppressLint("ViewConstructor")
public class ChartsMarkerView extends MarkerView {

    /**
     * With the default NONE, draw paints only the superclass layout and no axis labels.
     */
    public AxisMode drawType = AxisMode.NONE;
    /**
     * Chooses which of the four Y label layouts drawYLabel uses; yOffset matters only for
     * RIGHT_OUTSIDE.
     */
    LabelPosition yPosition = LabelPosition.RIGHT_OUTSIDE;
    int cornerRadius;
    /**
     * Gap in pixels between the label text and the edge of its box, applied on every side.
     */
    private final int padding = DensityUtils.dpToPx(2.0F);
    private Paint backgroundPaint;
    private TextPaint textPaint = new TextPaint();
    /**
     * Kept between refreshes, so a candle entry whose list item is blank, or whose payload is
     * neither a List nor a String, shows the previous X text.
     */
    private String xText;
    private String yText;
    private int precision;
    private float yOffset;
    /**
     * Chart content area; every label box is placed against or clamped to its edges.
     */
    private RectF rect;
    /**
     * One rectangle is reused for every box so drawing allocates no new objects.
     */
    private final RectF boxRect;

    public ChartsMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dpToPx(9.0F));
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        // With CENTER alignment, the x passed to drawText is the horizontal middle of the text,
        // which is why the draw calls add textWidth / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.color_99));

        boxRect = new RectF();
    }

    public void setYLabelPosition(LabelPosition yPosition, float yOffset) {
        this.yPosition = yPosition;
        // For RIGHT_OUTSIDE, yOffset is the full width of the label box to the right of the
        // content area, and the text is centered within it.
        this.yOffset = yOffset;
    }

    /**
     * Used as both the x and y corner radius of every label box.
     */
    public void setRectRound(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {
            final CandleEntry candleEntry = (CandleEntry) e;
            // A candle entry with no payload leaves both xText and yText unchanged.
            if (candleEntry.getData() != null) {
                if (candleEntry.getData() instanceof List) {
                    List list = (List) candleEntry.getData();
                    // The payload list is indexed by the entry's X truncated to int, so an entry
                    // at x = 3.0 reads item 3; the item is cast to CharSequence, and a blank item
                    // keeps the old X text.
                    if (StringUtils.isNotBlank((CharSequence) list.get((int) e.getX()))) {
                        xText = (String) list.get((int) e.getX());
                    }
                    yText = NumberFormatUtil.formatDecimal(precision, Float.valueOf(candleEntry.getY()));
                } else if (candleEntry.getData() instanceof String) {
                    xText = String.valueOf(candleEntry.getData());
                    yText = NumberFormatUtil.formatDecimal(precision, Float.valueOf(candleEntry.getClose()));
                }
            }
        } else {
            // A null payload leaves xText null, so the later xText null check skips the X label.
            xText = e.getData() != null ? String.valueOf(e.getData()) : null;
            yText = NumberFormatUtil.formatDecimal(precision, Float.valueOf(e.getY()));
        }
        // Called after the texts are computed so the superclass refresh runs with the new entry.
        super.refreshContent(e, highlight);
    }



    /**
     * Only read by refreshContent, so a change shows from the next highlight onward.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setDrawType(AxisMode drawType) {
        this.drawType = drawType;
    }

    /**
     * 画x轴上面的标签
     */
    private void drawXLabel(Canvas canvas, float posX,  float posY) {
        if (xText == null) {
            return;
        }
        float textWidth = textPaint.measureText(xText);
        int textHeight = Utils.calcTextHeight(textPaint, xText);

        // Example: textWidth 40 and padding 2 give a threshold of 22; with posX 15 px right of
        // rect.left, a centered box would cross the left edge, so the box is pinned there at width
        // 44.
        final float dragX = posX - rect.left;
        if (dragX <= textWidth / 2 + padding) {
            //如果拖拽指针的x，置于画表的范围，且小于一般的宽度，就反方向画
            boxRect.set(rect.left, rect.top, rect.left + textWidth + padding * 2, rect.top + textHeight + padding * 2);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawText(xText, rect.left + padding + textWidth / 2, rect.top + textHeight + padding, textPaint);
        } else {
           // Same test against the right edge: the box is pinned to rect.right when centering
           // would cross it.
           if (rect.right - posX <= textWidth / 2 + padding) {
                //如果，距离右边的距离小于一般的宽度，就对称过去画
                boxRect.set(rect.right - textWidth - padding * 2, rect.top, rect.right, rect.top + textHeight + padding * 2);
                canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
                canvas.drawText(xText, rect.right - padding - textWidth / 2, rect.top + textHeight + padding, textPaint);
            } else {
                //x轴指针以拖拽的x为中心去画
                boxRect.set(posX - textWidth / 2 - padding, rect.top, posX + textWidth / 2 + padding, rect.top + textHeight + padding * 2);
                canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
                canvas.drawText(xText, posX, rect.top + textHeight + padding, textPaint);
            }
        }
    }

    /**
     * 画坐标轴左边或者右边的标签
     */
    private void drawYLabel(Canvas canvas, float posX, float posY) {
        if (yText == null) {
            return;
        }
        float textWidth = textPaint.measureText(yText);
        float textHeight = Utils.calcTextHeight(textPaint, yText);

        if (yPosition == LabelPosition.RIGHT_OUTSIDE) {
            // The box is vertically centered on posY, and a baseline of posY + textHeight / 2 sits
            // the text inside it.
            boxRect.set(rect.right, posY - textHeight / 2 - padding, rect.right + yOffset, posY + textHeight / 2 + padding);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawText(yText, rect.right + yOffset / 2, posY + textHeight / 2, textPaint);
        } else if (yPosition == LabelPosition.RIGHT_INSIDE) {
            // The inside and outside variants differ only in which side of the edge the box,
            // textWidth + 2 * padding wide, extends to.
            boxRect.set(rect.right - textWidth - padding * 2, posY - textHeight / 2 - padding, rect.right, posY + textHeight / 2 + padding);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawText(yText, rect.right - textWidth / 2 - padding, posY + textHeight / 2, textPaint);
        } else if (yPosition == LabelPosition.LEFT_OUTSIDE) {
            boxRect.set(rect.left - textWidth - padding * 2, posY - textHeight / 2 - padding, rect.left, posY + textHeight / 2 + padding);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawText(yText, rect.left - textWidth / 2 - padding, posY + textHeight / 2, textPaint);
        } else if (yPosition == LabelPosition.LEFT_INSIDE) {
            // padding / 2 is integer division, so a 5 px padding gives 2; when posY is within half
            // the text height plus that amount of the top edge, the box is clamped to the top
            // instead of centered.
            if (posY - rect.top <= textHeight / 2 + padding / 2) {
                //如果，拖拽的y距离坐标轴最顶部的距离小于就反方向画
                boxRect.set(rect.left, rect.top, rect.left + textWidth + padding * 2, rect.top + textHeight + padding * 2);
                canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
                // With Align.CENTER the x coordinate is the text center, as in the other branches.
                canvas.drawText(yText, rect.left + textWidth / 2 + padding, rect.top + textHeight + padding, textPaint);
            } else  if (rect.bottom - posY <= textHeight / 2 + padding / 2) {
                //距离坐标轴底部
                boxRect.set(rect.left, rect.bottom - textHeight - padding * 2, rect.left + textWidth + padding * 2, rect.bottom);
                canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
                canvas.drawText(yText, rect.left + textWidth / 2 + padding, rect.bottom - padding, textPaint);
            } else {
                //其它情况
                boxRect.set(rect.left, posY - textHeight / 2 - padding, rect.left + textWidth + padding * 2, posY + textHeight / 2 + padding);
                canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint);
                canvas.drawText(yText, rect.left + textWidth / 2 + padding, posY + textHeight / 2, textPaint);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // The layout is drawn first so the axis labels paint over it.
        super.draw(canvas, posX, posY);

        if (drawType == AxisMode.NONE) {
            return;
        }
        if (drawType == AxisMode.X_AXIS_ONLY) {
            drawXLabel(canvas, posX, posY);
        } else if (drawType == AxisMode.Y_AXIS_ONLY) {
            drawYLabel(canvas, posX, posY);
        } else if (drawType == AxisMode.BOTH) {
            // X is drawn before Y, so where the two boxes overlap the Y label is on top.
            drawXLabel(canvas, posX, posY);
            drawYLabel(canvas, posX, posY);
        }
    }
}
