/*
 * Stand-in for donglua's PhotoPicker screen (not served): lists the images on the device's
 * storage; tapping one toggles it (at most the count asked), "完成" returns the chosen paths in
 * "SELECTED_PHOTOS". The camera entry of the original needs a device and is not offered.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoPickerActivity extends Activity {

	public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
	public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
	public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
	public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

	private final ArrayList<String> photos = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;
	private boolean showGif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
		showGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);
		// Images are found by walking the storage folders, at most four levels deep, skipping
		// hidden folders and matching file extensions. donglua's picker instead queries the
		// device's media store.
		collect(Environment.getExternalStorageDirectory(), 4);
		Collections.sort(photos);

		final ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, photos));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				if (selected.remove(path)) {
					list.setItemChecked(position, false);
				} else if (selected.size() < maxCount) {
					selected.add(path);
					list.setItemChecked(position, true);
				} else {
					list.setItemChecked(position, false);
				}
			}
		});
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(done);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void collect(File dir, int depth) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory() && depth > 0 && !name.startsWith(".")) {
				collect(f, depth - 1);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| (showGif && name.endsWith(".gif"))) {
				photos.add(f.getAbsolutePath());
			}
		}
	}
}
