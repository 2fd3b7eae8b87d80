package com.fenvotro.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose icon is set with setCompoundDrawables beside its text.
 */
public class DrawableButton extends Button {

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
