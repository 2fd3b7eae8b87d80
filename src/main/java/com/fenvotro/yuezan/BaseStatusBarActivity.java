/*
 * Makes the status bar translucent on API 19 and later, and tints the status and navigation bars
 * with one fixed colour through SystemBarTintManager. onCreate creates the tint manager.
 * applyStatusBarTint reapplies the same settings to that existing manager, so on those API levels
 * it relies on onCreate having run first.
 */
package com.fenvotro.yuezan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseStatusBarActivity extends Activity {

    protected SystemBarTintManager statusBarTint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below KitKat nothing is changed and statusBarTint stays null.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            statusBarTint = new SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setNavigationBarTintEnabled(true);
            statusBarTint.setTintColor(Color.parseColor("#ff00b5dc"));
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared, and other window flags keep their
        // values. setAttributes is what makes the edited params take effect on the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void applyStatusBarTint() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setNavigationBarTintEnabled(true);
            statusBarTint.setTintColor(Color.parseColor("#ff00b5dc"));
        }
    }
}
