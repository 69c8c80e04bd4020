/*
 * Callback with one method for a chosen EmojiItem and another for a chosen StickerItem.
 */
package com.solbetia.xcfd.nim.listener;

import com.solbetia.xcfd.nim.model.EmojiItem;
import com.solbetia.xcfd.nim.model.StickerItem;

/**
 * Receives emoji and sticker selections.
 */
public interface ItemSelectListener {
    void onEmojiSelected(EmojiItem emoji);

    void onStickerSelected(StickerItem sticker);
}
