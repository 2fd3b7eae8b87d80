/*
 * Stand-in for FlycoDialog's NormalDialog (not served): a title, a text and a row of buttons;
 * btnText sets the button labels and setOnBtnClickL what each button does.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalDialog extends BaseDialog {

	private String title = "";
	private String content = "";
	private String[] buttonTexts = {"取消", "确定"};
	private OnBtnClickL[] listeners = new OnBtnClickL[0];
	private LinearLayout buttonRow;

	public NormalDialog(Context context) {
		super(context);
		widthScale(0.85f);
	}

	/** The style: the stand-in has one. */
	public NormalDialog style(int style) {
		// The argument is ignored, so every dialog gets the same layout; FlycoDialog's
		// NormalDialog picks between its two layouts by this style.
		return this;
	}

	public NormalDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog btnText(String... texts) {
		buttonTexts = texts;
		showButtons();
		return this;
	}

	public NormalDialog setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
		showButtons();
		return this;
	}

	@Override
	public View onCreateView() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		// A square white background; FlycoDialog's NormalDialog draws a rounded one from its
		// background colour and corner radius.
		root.setBackgroundColor(0xFFFFFFFF);
		int pad = dp2px(15);
		root.setPadding(pad, pad, pad, pad);
		TextView titleView = new TextView(mContext);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFF222222);
		TextView contentView = new TextView(mContext);
		contentView.setText(content);
		contentView.setTextColor(0xFF444444);
		buttonRow = new LinearLayout(mContext);
		root.addView(titleView);
		root.addView(contentView);
		root.addView(buttonRow);
		return root;
	}

	@Override
	public void setUiBeforShow() {
		showButtons();
	}

	private void showButtons() {
		if (buttonRow == null) {
			return;
		}
		buttonRow.removeAllViews();
		for (int i = 0; i < buttonTexts.length; i++) {
			Button button = new Button(mContext);
			button.setText(buttonTexts[i]);
			final OnBtnClickL listener = i < listeners.length ? listeners[i] : null;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
