/* Stand-in for LandscapeVideoCamera's CaptureConfiguration (not served by any registry). */
package com.jmolsmobile.landscapevideocapture.configuration;

public class CaptureConfiguration {
    private CaptureConfiguration() {
    }

    public static CaptureConfiguration getDefault() {
        return new CaptureConfiguration();
    }
}
