/*
 * Callback that hands over a recorded File together with a length in seconds.
 */
package com.solbetia.xcfd.nim.listener;

import java.io.File;

public interface ImRecordListener {
    void onImRecord(File file, long seconds);
}
