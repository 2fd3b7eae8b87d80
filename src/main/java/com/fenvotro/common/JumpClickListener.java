/*
 * Opens jumpUri through an AppJumper when a view is clicked; with a null jumpUri the click does
 * nothing.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class JumpClickListener implements View.OnClickListener {
    public static final String TAG = JumpClickListener.class.getSimpleName();

    public Activity activity = null;
    public String jumpUri = null;

    public AppJumper jumper = null;

    @Override
    public void onClick(View v) {
        Log.i(TAG,"onclick uri:" + jumpUri);
        if (jumpUri != null) {
            // The jumper is created once, so later changes to jumpUri or activity do not reach it.
            if (jumper == null) {
                jumper = new AppJumper(activity,jumpUri);
            }
            jumper.doJump();
        }
    }

}
