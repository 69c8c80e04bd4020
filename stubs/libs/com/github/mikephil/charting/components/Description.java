/* Stand-in for MPAndroidChart's Description (not served by any registry). The app only disables it. */
package com.github.mikephil.charting.components;

/**
 * Holds no text or position here, unlike MPAndroidChart.
 */
public class Description extends ComponentBase {
}
