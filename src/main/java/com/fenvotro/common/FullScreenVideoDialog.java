/*
 * Shows videoView in a dialog that covers the whole screen, with a back button laid over it. The
 * button starts hidden; a short tap anywhere toggles it, and clicking it dismisses the dialog.
 * removeVideoViews detaches the hosted view when the caller takes it back.
 */
package com.fenvotro.common;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rendafen.yuezan.R;

import java.util.Date;

/**
 * Full-screen dialog that hosts videoView. Assign videoView before the dialog builds its view,
 * because onCreateView() adds it to the layout.
 */
public class FullScreenVideoDialog extends com.flyco.dialog.widget.base.BaseDialog implements View.OnClickListener {
    public XDWebView videoView = null;

    private FrameLayout videoLayout = null;
    private Button backButton = null;

    public FullScreenVideoDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        // Full width and height, dimmed behind, and closed by touches outside.
        widthScale(1.0f);
        heightScale(1.0f);
        dimEnabled(true);
        cancelOnTouchOutside(true);

        View outerView = View.inflate(mContext,
                R.layout.xdd_full_screen_dialog, null);

        videoLayout = (FrameLayout)
                outerView.findViewById(R.id.video_fullView_layout);

        videoLayout.addView(videoView);

        backButton = (Button)
                outerView.findViewById(R.id.fullscreen_titleback);

        backButton.setOnClickListener(this);
        // Hidden at first and raised above the video so it draws on top once shown.
        backButton.setVisibility(View.INVISIBLE);
        backButton.bringToFront();

        return outerView;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i("fullscreen", "on dispatch touch event:" + ev.getAction());
        Log.i("fullscreen", "on dispatch last touch event:" + lastTouchAction);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartTime = new Date().getTime();
        }

        // Press length is the UP time minus the last DOWN time. A tap released after 150 ms
        // toggles the button; one held 250 ms leaves it as it is.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long deltaTime = new Date().getTime() - pressStartTime;
            Log.i("fullscreen","press time:" + deltaTime);
            // a short tap toggles the back button
            if (deltaTime < 200) {
                Log.i("fullscreen","on touch up");
                if (backButton.getVisibility() != View.VISIBLE) {
                    backButton.setVisibility(View.VISIBLE);
                    Log.i("fullscreen","on touch up visible");
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        lastTouchAction = ev.getAction();

        // The event is still passed on, so taps reach the video and the button as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void removeVideoViews() {
        // Emptying the container also frees videoView from this parent, so it can be added to
        // another layout.
        videoLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private int lastTouchAction = MotionEvent.ACTION_MASK;
    private long pressStartTime = 0;

}
