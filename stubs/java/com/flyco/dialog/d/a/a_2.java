/*
 * Stand-in for FlycoDialog's BaseDialog (not served), under the obfuscated names the app calls:
 * a() builds the content view, b() runs before it shows; h/i scale the window width and height
 * (0 wraps the content), c dims the screen behind, e lets a touch outside close it, j turns dp
 * into pixels.
 */
package com.flyco.dialog.d.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class a_2 extends Dialog {

	/** The context the dialog was made with. */
	protected Context d;
	private float widthScale = 0f;
	private float heightScale = 0f;
	private boolean dim = true;

	public a_2(Context context) {
		super(context);
		d = context;
	}

	public abstract View a();

	public abstract void b();

	public void h(float scale) {
		widthScale = scale;
	}

	public void i(float scale) {
		heightScale = scale;
	}

	public void c(boolean dimBehind) {
		dim = dimBehind;
	}

	public void e(boolean cancelOutside) {
		setCanceledOnTouchOutside(cancelOutside);
	}

	/** The enter animation; the stand-in shows the dialog at once. */
	public void a(Object animation) {
	}

	public int j(float dp) {
		return (int) (dp * d.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(a());
		DisplayMetrics dm = d.getResources().getDisplayMetrics();
		Window window = getWindow();
		window.setLayout(widthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * widthScale),
				heightScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightScale));
		if (!dim) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void show() {
		super.show();
		b();
	}
}
