/* Stand-in for LandscapeVideoCamera's NativeCamera (not served by any registry): no camera is opened. */
package com.jmolsmobile.landscapevideocapture.camera;

public class NativeCamera {
}
