/*
 * SeekBar listener with empty touch-tracking handlers, so subclasses implement only
 * onProgressChanged.
 */
package com.solbetia.xcfd.callback;

import android.widget.SeekBar;

public abstract class ProgressListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
