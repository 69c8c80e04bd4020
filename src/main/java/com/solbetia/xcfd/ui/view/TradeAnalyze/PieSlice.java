package com.solbetia.xcfd.ui.view.TradeAnalyze;

/**
 * One slice of the trade-analysis pie: its size, colour, name label, an extra label under the
 * name, and whether a line joins the label to the slice.
 */
public class PieSlice {
    /**
     * Only its ratio to the sum of all slices' values matters.
     */
    final float value;
    final String extraLabel;
    final int color;
    final boolean hasLine;
    /**
     * A null label is drawn as empty text.
     */
    final String label;

    public PieSlice(float value, String extraLabel, int color, boolean hasLine, String label) {
        this.value = value;
        this.extraLabel = extraLabel;
        this.color = color;
        this.hasLine = hasLine;
        this.label = label;
    }
}
