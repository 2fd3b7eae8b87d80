/*
 * Animates one side of a view from its current size to the target size in ImageParameters: the
 * height in portrait, the width otherwise. The start size is read in the constructor, so the view
 * should already be laid out or it starts from 0.
 */
package com.desmond.squarecamera;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    final int startSize;
    final int endSize;
    final View targetView;
    final boolean portrait;

    public ResizeAnimation(@NonNull View view, ImageParameters imageParameters) {
        portrait = imageParameters.isPortrait();

        targetView = view;
        startSize = portrait ? targetView.getHeight() : targetView.getWidth();
        endSize = imageParameters.getTargetSize();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: going from 1000 to 1440, time 0.5 gives 1220.
        float val = startSize + (endSize - startSize) * interpolatedTime;
        if (portrait) {
            targetView.getLayoutParams().height = (int) val;
        } else {
            targetView.getLayoutParams().width = (int) val;
        }
        // requestLayout makes the changed layout size take effect on each frame.
        targetView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
