/*
 * Pairs a sticker's catalog with its chartlet string, both set once by the constructor and kept as
 * public fields.
 */
package com.solbetia.xcfd.im.custom;

public class ImStickerModel {

    public String catalog;
    public String chartlet;

    public ImStickerModel(String catalog, String chartlet) {
        this.catalog = catalog;
        this.chartlet = chartlet;
    }
}
