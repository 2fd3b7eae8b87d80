package com.fenvotro.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the topics page.
 */
public class DrawableEdittext extends EditText {

    public DrawableEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
