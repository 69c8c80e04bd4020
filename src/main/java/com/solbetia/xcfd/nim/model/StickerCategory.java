package com.solbetia.xcfd.nim.model;

import com.solbetia.app.SolbeTiaApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * A sticker set: the folder assets/sticker/NAME, with its tab icon in assets/sticker/NAME.png.
 */
public class StickerCategory {
    private final String name;
    private final int order;

    public StickerCategory(String name, int order) {
        this.name = name;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The tab icon, or null when the set has none.
     */
    public InputStream getNormalInput() {
        try {
            // Each call opens a new stream that the caller must close. A missing icon raises
            // IOException, which becomes null.
            return SolbeTiaApplication.getAppContext().getAssets().open("sticker/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
