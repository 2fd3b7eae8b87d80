/*
 * Stand-in for FlycoDialog's BaseDialog (not served): onCreateView() builds the content view,
 * setUiBeforShow() runs before it shows; widthScale/heightScale scale the window (0 wraps the
 * content), dimEnabled dims the screen behind, cancelOnTouchOutside lets a touch outside close it,
 * dp2px turns dp into pixels.
 */
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

	/** The context the dialog was made with. */
	protected Context mContext;
	private float widthScale = 0f;
	private float heightScale = 0f;
	private boolean dim = true;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
	}

	public abstract View onCreateView();

	public abstract void setUiBeforShow();

	public void widthScale(float scale) {
		widthScale = scale;
	}

	public void heightScale(float scale) {
		heightScale = scale;
	}

	public void dimEnabled(boolean dimBehind) {
		dim = dimBehind;
	}

	public void cancelOnTouchOutside(boolean cancelOutside) {
		setCanceledOnTouchOutside(cancelOutside);
	}

	/** The enter animation; the stand-in shows the dialog at once. */
	public void showAnim(Object animation) {
	}

	public int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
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
		setUiBeforShow();
	}
}
