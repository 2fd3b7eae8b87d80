package com.desmond.squarecamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvotro.yuezan.BaseActivity;
import com.rendafen.yuezan.R;

/**
 * Hosts EditPhotoFragment for a picked image. Extras: bundle "bundle" with "imagepath",
 * "coverheight", "ch", "cw" and "crop". The result carries the image Uri and the crop rectangle
 * as float extras "left", "top", "right" and "bottom".
 */
public class EditPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squarecamera__activity_edit_photo);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (savedInstanceState == null && bundle != null) {
			showFragment(EditPhotoFragment.newInstanceFromPath(
					bundle.getString("imagepath"), bundle.getInt("coverheight"),
					bundle.getInt("ch", 300), bundle.getInt("cw", 400),
					bundle.getBoolean("crop", false)));
		}
	}

	protected void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment, EditPhotoFragment.TAG)
				.commit();
	}

	public void onCancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onPhotoCropped(Uri uri, float left, float top, float right, float bottom) {
		Intent data = new Intent();
		data.setData(uri);
		data.putExtra("left", left);
		data.putExtra("top", top);
		data.putExtra("right", right);
		data.putExtra("bottom", bottom);
		setResult(RESULT_OK, data);
		finish();
	}
}
