/*
 * Pairs an emoji drawable with its text; only same-package code can construct one.
 */
package com.solbetia.xcfd.nim.model;

import android.graphics.drawable.Drawable;

public class EmojiItem {

    public Drawable drawable;
    public String   text;

    EmojiItem(Drawable drawable, String text) {
        this.drawable = drawable;
        this.text = text;
    }
}
