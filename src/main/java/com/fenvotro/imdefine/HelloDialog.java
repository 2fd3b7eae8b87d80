/*
 * Builds its views in code. Without helloState it shows a text field and a send button; with
 * helloState it shows a note that the hello was already sent and a confirm button. userId,
 * helloState and setActivity must be set before the dialog is first shown, because onCreate reads
 * them to build the views.
 */
package com.fenvotro.imdefine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvotro.core.AppManager;

/**
 * Says hello to the IM user userId with a line of text. When helloState is set, the hello was
 * already said and the dialog only says so.
 */
public class HelloDialog extends Dialog {

	public String userId = null;
	public boolean helloState = false;
	private Activity activity = null;

	public HelloDialog(Context context) {
		super(context);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("打招呼");
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// The input is created in both cases so that the click handler can read it; when
		// helloState is set it is never added and stays empty.
		final EditText input = new EditText(activity);
		Button button = new Button(activity);
		if (helloState) {
			TextView said = new TextView(activity);
			said.setText("已经打过招呼了，等待对方回应");
			root.addView(said);
			button.setText("确定");
		} else {
			input.setHint("打个招呼吧");
			root.addView(input);
			button.setText("发送");
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Nothing is posted when the hello was already said or the text is empty, and the
				// button closes the dialog either way.
				if (!helloState && text.length() > 0) {
					AppManager.getInstance().getImTransparentManager().postHello(userId, text);
					Toast.makeText(activity, "招呼已发送", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
		root.addView(button);
		setContentView(root);
	}
}
