/*
 * Lets a text view with clickable spans pass taps that miss its links on to its parent. With
 * LocalLinkMovementMethod set, onTouchEvent reports an event as handled only when that method
 * found a link under the touch and set linkHit. Otherwise it returns false, so the row holding the
 * view gets the click. With any other movement method the text view's normal result stands.
 */
package com.fenvotro.common;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text whose links take a tap, while a tap elsewhere goes on to the list row holding it.
 */
public class TextViewFixTouchConsume extends TextView {

    private boolean linkHit = false;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is reset for every event, because the movement method only ever sets it to
        // true.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        return getMovementMethod() instanceof LocalLinkMovementMethod ? linkHit : handled;
    }

    /** Hands a tap on a link to the link; the text view then reports the touch as its own. */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance, created lazily; it holds no state of its own.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // The touch point is moved into the text layout's coordinates by removing the
                // padding and adding the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                // With no layout yet there is no text to hit.
                if (widget.getLayout() == null) {
                    return false;
                }
                int line = widget.getLayout().getLineForVertical(y);
                int offset = widget.getLayout().getOffsetForHorizontal(line, x);
                // Looks for clickable spans that cover the character under the touch.
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (links.length > 0) {
                    // The link fires on release only. The down also returns true, so the view
                    // keeps receiving the gesture up to the release.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
            }
            // Moves, cancels and touches that miss every link are reported as not handled.
            return false;
        }
    }
}
