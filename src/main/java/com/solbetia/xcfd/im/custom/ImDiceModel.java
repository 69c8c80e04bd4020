/*
 * Holds one dice roll from a chat message and turns it into the drawable that shows that face.
 */
package com.solbetia.xcfd.im.custom;

import com.solbetia.app.R;

/**
 * 掷骰子
 */

public class ImDiceModel {

    public int value;

    public ImDiceModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


    /**
     * Each value from 1 to 7 maps to the matching chat_dice drawable, so 3 gives chat_dice_03. Any
     * other value, such as 0 or 8, falls to the default branch and returns 0, so callers must
     * treat 0 as no image.
     */
    public int getImageRes() {
        int resId = 0;
        switch (value){
            case 1:
                resId = R.drawable.chat_dice_01;
                break;
            case 2:
                resId = R.drawable.chat_dice_02;
                break;
            case 3:
                resId = R.drawable.chat_dice_03;
                break;
            case 4:
                resId = R.drawable.chat_dice_04;
                break;
            case 5:
                resId = R.drawable.chat_dice_05;
                break;
            case 6:
                resId = R.drawable.chat_dice_06;
                break;
            case 7:
                resId = R.drawable.chat_dice_07;
                break;
            default:
                break;
        }
        return resId;

    }
}
