// Stand-in for com.google.android.cameraview.AspectRatio of the camera view library (not served
// by any registry here): a width:height ratio.
package com.google.android.cameraview;

public class AspectRatio {
    final int x;
    final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }
}
