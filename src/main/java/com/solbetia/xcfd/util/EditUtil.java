/*
 * Trims an EditText's text to at most maxLong digits after the decimal point and moves the cursor
 * to the end.
 */
package com.solbetia.xcfd.util;

import android.widget.EditText;

public class EditUtil {

    /**
     * 浮点型输入的位数限制
     * @param rate    输入框
     * @param maxLong 小数点后最多保留的位数
     */
    public static void floatEditFilter(EditText rate,int maxLong){

        String str = rate.getText().toString();
        if(str.contains(".")){
            int index = 1;
            index += str.indexOf(".");
            // Example: "12.3456" with maxLong 2 gives index 3, and 4 > 2, so "12.34" is kept.
            if(str.length()-index>maxLong){
                str = str.substring(0,index+maxLong);
                rate.setText(str);
            }
        }
        rate.setSelection(str.length());
    }
}
