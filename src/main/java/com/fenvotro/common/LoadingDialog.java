/*
 * A dialog in the loading theme whose content is the inflated loading layout; setLoadingText
 * changes its line of text.
 */
package com.fenvotro.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rendafen.yuezan.R;

/**
 * The app's waiting dialog: a spinner with a line of text.
 */
public class LoadingDialog extends Dialog {

    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingdialogtheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
        // The text view is kept so its text can be changed at any time after construction, even
        // while the dialog is shown.
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        setContentView(view);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
