/*
 * Reports when the soft keyboard appears or disappears by checking every layout pass of an
 * activity's decor view. The keyboard counts as shown when the visible window frame is under 80%
 * of the view's height. The listener is called only when that state changes.
 */
package com.fenvotro.yuezan;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityWatcher
{
    /**
     * A single flag serves every listener added through this instance. It starts false, so the
     * first report is a "shown" one.
     */
    private boolean keyboardVisible = false;

    public interface KeyboardListener
    {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    public void addKeyboardListener(Activity activity,
                                    final KeyboardListener listener)
    {
        final View decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        double screenHeight = decorView.getHeight();

                        // For example, a 1920-pixel view with a 1200-pixel visible frame gives
                        // 0.625, which is under 0.8 and so counts as visible.
                        boolean visible = (double) (r.bottom - r.top)
                                / screenHeight < 0.8;
                        if (visible != keyboardVisible)
                        {
                            listener.onKeyboardVisibilityChanged(visible);
                        }
                        keyboardVisible = visible;
                    }
                });
    }
}
