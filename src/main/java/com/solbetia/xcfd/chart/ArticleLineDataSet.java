package com.solbetia.xcfd.chart;

import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.solbetia.xcfd.model.ProductSimpleArticles;

import java.util.List;

/**
 * 带文章的实体
 */

public class ArticleLineDataSet extends LineDataSet {
    /**
     * Articles keyed by int in a SparseArray, to be looked up per point. It starts empty, and the
     * setter swaps in the given array as is.
     */
    private SparseArray<List<ProductSimpleArticles.ProductSimple>> articleMap = new SparseArray<>();

    /**
     * Creates a Chart-DataSet object with the given Chart-entries (which represent the values), and a label that
     * describes the DataSet.
     *
     * @param yVals the entries that represent the values on the y-axis
     * @param label the label used to describe the DataSet
     */
    public ArticleLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }


    /**
     * Replaces the whole map and does not merge it with the old one.
     */
    public void setArticleMap(SparseArray<List<ProductSimpleArticles.ProductSimple>> articleMap) {
        this.articleMap = articleMap;
    }

    public SparseArray<List<ProductSimpleArticles.ProductSimple>> getArticleMap() {
        return articleMap;
    }

}
