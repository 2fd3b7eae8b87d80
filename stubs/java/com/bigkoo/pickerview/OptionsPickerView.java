/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo, not served): a dialog with a
 * title and the options as rows; tapping a row reports its index and closes the dialog.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> options = new ArrayList<T>();
	private String title;
	private int selected;
	private OnOptionsSelectListener listener;
	private Dialog dialog;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<T> options) {
		this.options = options;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Cyclic wheels wrap around at the ends; a list of rows has nothing to wrap. */
	public void setCyclic(boolean cyclic) {
	}

	public void setSelectOptions(int option) {
		selected = option;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, options));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (selected >= 0 && selected < options.size()) {
			list.setItemChecked(selected, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				dialog.dismiss();
				if (listener != null) {
					listener.onOptionsSelect(position, 0, 0);
				}
			}
		});
		dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(list);
		dialog.show();
	}
}
