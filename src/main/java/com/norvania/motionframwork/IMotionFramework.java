/*
 * Declares per-frame callbacks to prepare a frame, interpolate it with a time and a last-step
 * flag, and draw it onto an Android Canvas, along with the states an interpolation can be in.
 */
package com.norvania.motionframwork;

import android.graphics.Canvas;

public interface IMotionFramework {
    public void onPrepareFrame (boolean enableAnimation);

    public void onInterpolateFrame ( final float interpolatedTime,
                                     final boolean last);

    public void onDrawFrame ( final Canvas canvas);

    // InterpolationState is declared as a nested enum of IMotionFramework.
    public static enum InterpolationState {

        IDLE,
        REQUESTED,
        ACTIVE,
        IMMEDIATE
    }
}
