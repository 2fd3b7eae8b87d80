/*
 * Stand-in for FlycoDialog's NormalDialog (not served), under the obfuscated names the app calls:
 * a title, a text and a row of buttons; a(String) sets the title, b(String) the text, a(String[])
 * the button labels, a(a_2[]) what each button does, a(int) the style.
 */
package com.flyco.dialog.d;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.b.a_2;

public class c_2 extends com.flyco.dialog.d.a.a_2 {

	private String title = "";
	private String content = "";
	private String[] buttonTexts = {"取消", "确定"};
	private a_2[] listeners = new a_2[0];
	private LinearLayout buttonRow;

	public c_2(Context context) {
		super(context);
		h(0.85f);
	}

	/** The style: the stand-in has one. */
	public c_2 a(int style) {
		return this;
	}

	public c_2 a(String title) {
		this.title = title;
		return this;
	}

	public c_2 b(String content) {
		this.content = content;
		return this;
	}

	public c_2 a(String[] texts) {
		buttonTexts = texts;
		showButtons();
		return this;
	}

	public c_2 a(a_2[] listeners) {
		this.listeners = listeners;
		showButtons();
		return this;
	}

	@Override
	public View a() {
		LinearLayout root = new LinearLayout(d);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		int pad = j(15);
		root.setPadding(pad, pad, pad, pad);
		TextView titleView = new TextView(d);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFF222222);
		TextView contentView = new TextView(d);
		contentView.setText(content);
		contentView.setTextColor(0xFF444444);
		buttonRow = new LinearLayout(d);
		root.addView(titleView);
		root.addView(contentView);
		root.addView(buttonRow);
		return root;
	}

	@Override
	public void b() {
		showButtons();
	}

	private void showButtons() {
		if (buttonRow == null) {
			return;
		}
		buttonRow.removeAllViews();
		for (int i = 0; i < buttonTexts.length; i++) {
			Button button = new Button(d);
			button.setText(buttonTexts[i]);
			final a_2 listener = i < listeners.length ? listeners[i] : null;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.a();
					} else {
						dismiss();
					}
				}
			});
			buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
