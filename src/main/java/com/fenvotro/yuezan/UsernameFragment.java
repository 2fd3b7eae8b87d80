/*
 * Shows the nickname entry page with a license notice whose HTML link is rebuilt into a
 * LicenseLinkSpan, so a tap opens the link in CommonWebViewActivity. canGoBack stores the typed
 * name as draftUserName on the shared user helper and lets the page advance only when
 * CommonFunction.getByteLength reports at least 6.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;

public class UsernameFragment extends BaseTabFragment  {
	private EditText usernameEdit = null;
	private TextView licenseView = null;
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_enter_username, container, false);
		
		usernameEdit = (EditText) view.findViewById(R.id.edittext_un_view);
		licenseView = (TextView) view.findViewById(R.id.show_lisence);

		String licenseInfo = "使用真实姓名可以让人更快的找到和联系你，注册即表示同意<a href=\"http://agreement.example/user-license\" style=\"color:blue\">《约赞用户协议》</a>";

		// Html.fromHtml turns the anchor into a URLSpan, and LinkMovementMethod is needed for
		// clickable spans in a TextView to receive taps.
		licenseView.setText(Html.fromHtml(licenseInfo));
		licenseView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = licenseView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) licenseView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The text is copied and its spans cleared, so each URLSpan is replaced by this
			// class's own span and not handled by the default link behavior.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {
				LicenseLinkSpan myURLSpan = new LicenseLinkSpan(url.getURL(), this);

				// For every URLSpan found, the replacement click span, a blue color and an
				// underline cover the same start and end range.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				int c = Color.rgb(0x40, 0x8e, 0xd6);//light blue
				style.setSpan(new ForegroundColorSpan(c),
						sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				style.setSpan(new UnderlineSpan(),
						sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			licenseView.setText(style);
		}

		
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("login_username");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login_username");
	}
	
	@Override
	public boolean canGoBack() {
		boolean res = false;
		AppManager.getInstance().getUserDbHelper().draftUserName = usernameEdit.getText().toString();
		Log.i("RegisterActivity", "username:"+AppManager.getInstance().getUserDbHelper().draftUserName);
		// The draft is saved before the length check, so it stays even when this returns false.
		int len = CommonFunction.getByteLength(AppManager.getInstance().getUserDbHelper().draftUserName);
		if (len<6){
			Toast.makeText(this.getActivity(), "请输入正确的用户昵称", Toast.LENGTH_SHORT).show();
		}else{
			res = true;
		}
		return res;
	}
	
	
	/**
	 * Click span that carries the link's URL and its owning fragment, which supplies the activity
	 * used to build the web view intent.
	 */
	private class LicenseLinkSpan extends ClickableSpan {
		private String url;
		private UsernameFragment owner;
		LicenseLinkSpan(String url, UsernameFragment owner) {
			this.url = url;
			this.owner = owner;
		}
		@Override
		public void onClick(View widget) {
			Log.i("RegisterActivity", "open url:" + url);
			// #00000000 is fully transparent, so the tapped TextView's background is cleared when
			// the link is opened.
			widget.setBackgroundColor(Color.parseColor("#00000000"));
		    	Intent intent = new Intent();
		    	intent.setClass(owner.getActivity(), CommonWebViewActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("weburl", url);
		        bundle.putString("name", "applicense");
		        intent.putExtra("bundle", bundle);
		        startActivity(intent);
			
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// The paint is set to the link color with no underline; the color and underline spans
			// added in onCreateView style the same range.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}
}
