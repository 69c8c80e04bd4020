package com.solbetia.topholdlib.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The widget library's button; its shape comes from the background the layout gives it.
 */
public class CommonShapeButton extends AppCompatButton {

    /**
     * Only the XML constructor exists, so the button is created by inflating a layout.
     */
    public CommonShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
