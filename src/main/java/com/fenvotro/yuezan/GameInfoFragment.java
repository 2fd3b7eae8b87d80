/*
 * Shows the game-info step of a sign-up flow, where the user picks a game zone from a wheel dialog
 * and types a game id. The zone list is fetched once over HTTP the first time the fragment becomes
 * visible and is stored in the shared API catalog. While the request runs, a Timer ticks onto the
 * UI thread to animate a progress bar. The native callbacks then fill the catalog and reveal the
 * picker button. canGoBack copies the chosen zone and the typed id into the user DB helper's draft
 * fields and blocks leaving until an id is entered.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoFragment extends BaseTabFragment implements
		OnClickListener, YzCommonEvent {

	private String[] zoneNames;
	private EditText unitEdit = null;
	private Button openButton = null;
	private EditText idEdit = null;
	private WheelView wheelView = null;
	private Button sureButton = null;
	private Button cancelButton = null;

	/**
	 * Index of the zone the user has confirmed; it indexes both zoneNames and the API catalog
	 * entries.
	 */
	private int selectedZoneIndex = 0;
	/**
	 * Index the wheel currently points at; it is copied into selectedZoneIndex only when the sure
	 * button is pressed, so cancelling keeps the old choice.
	 */
	private int pendingZoneIndex = 0;
	private Dialog dialog = null;
	private ProgressBar progressBar = null;
	/**
	 * Id of the in-flight zone-list request, or -1 when none is running; it stops a second request
	 * from starting each time the fragment is shown.
	 */
	private long requestId = -1;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_gameinfo,
				container, false);

		unitEdit = (EditText) view.findViewById(R.id.edittext_selectunit);
		idEdit = (EditText) view.findViewById(R.id.edittext_gameid);
		openButton = (Button) view.findViewById(R.id.button_openlistdialog);
		openButton.setOnClickListener(this);
		// Hidden until the zone list has loaded, because showZoneDialog needs zoneNames to be
		// filled.
		openButton.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progress_getzone);
		
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Fetches only when the catalog is empty and no request is pending. A failed request
		// resets requestId to -1, so the next showing retries. A catalog already loaded, for
		// example by an earlier fragment instance, just rebuilds zoneNames.
		if (!hidden && AppManager.getInstance().getApiCatalog().loaded == false && this.requestId == -1)
		{
			// Any old timer is stopped before the bar is reset to 0, so only one timer drives it.
			this.stopProgressTimer();
			this.openButton.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.progressBar.setProgress(0);
			this.startProgressTimer();
			
			String requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameZoneList);
			this.requestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);				
		}
		else if(AppManager.getInstance().getApiCatalog().loaded)
		{
			this.openButton.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			this.loadZones();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("login_gameinfo");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login_gameinfo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_one_button_sure:
			this.dismissDialog();
			this.selectedZoneIndex = this.pendingZoneIndex;
			// Guards against a wheel index past the end of the name array before it is shown in
			// the text field.
			if (this.selectedZoneIndex < this.zoneNames.length) {
				this.unitEdit.setText(this.zoneNames[this.selectedZoneIndex]);
			}
			break;

		case R.id.dialog_one_button_cancel:
			this.dismissDialog();
			break;

		case R.id.button_openlistdialog:
			this.showZoneDialog();
			break;

		default:
			break;
		}
	}
		
	private void dismissDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();

			// Dropping the references makes each showZoneDialog call build a fresh dialog and
			// wheel.
			this.dialog = null;
			this.sureButton = null;
			this.wheelView = null;
			this.cancelButton = null;
		}
	}

	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Log.i("RegisterActivity", "change unit :" + newValue);
			pendingZoneIndex = newValue;

		}
	};

	public void showZoneDialog() {
		this.dialog = new Dialog(this.getActivity(),
				R.style.newssharedialogtheme);
		View view = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.dialog_one_wheel, null);
		this.wheelView = (WheelView) view
				.findViewById(R.id.dialog_one_wheel_one);
		// The wheel opens on the confirmed zone; the listener then tracks scrolling in
		// pendingZoneIndex.
		this.pendingZoneIndex = this.selectedZoneIndex;
		ZoneWheelAdapter zoneAdapter = new ZoneWheelAdapter(this.getActivity(),
				zoneNames, this.pendingZoneIndex);
		this.wheelView.setViewAdapter(zoneAdapter);
		this.wheelView.setCurrentItem(this.pendingZoneIndex);
		this.wheelView.addChangingListener(this.wheelListener);

		this.sureButton = (Button) view.findViewById(R.id.dialog_one_button_sure);
		this.sureButton.setOnClickListener(this);
		this.cancelButton = (Button) view.findViewById(R.id.dialog_one_button_cancel);
		this.cancelButton.setOnClickListener(this);

		this.dialog.setContentView(view);

		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		this.dialog.show();
		Window w = this.dialog.getWindow();
		// Gravity is set on the window after show(), which anchors the dialog to the bottom of the
		// screen.
		w.setGravity(Gravity.BOTTOM);
	}

	/**
	 * Wheel adapter over the zone names that styles the item at selectedPosition differently from
	 * the rest.
	 */
	private class ZoneWheelAdapter extends ArrayWheelAdapter<String> {
		int selectedPosition;
		int currentPosition;

		public ZoneWheelAdapter(Context context, String[] cities,
				int selectedposition) {
			super(context, cities);
			this.selectedPosition = selectedposition;
			// Item text is drawn at size 25 for every row.
			this.setTextSize(25);
		}

		// highlights the item that was selected when the dialog opened
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// This relies on currentPosition having been set by getItem(int, View, ViewGroup) for the
			// item being built.
			if (this.currentPosition == this.selectedPosition) {
				view.setTextColor(0xff0000f0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			this.currentPosition = index;
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
	}

	/**
	 * Rebuilds zoneNames from the catalog in catalog order, so wheel index i matches catalog entry
	 * i.
	 */
	public void loadZones()
	{
		this.zoneNames = new String[AppManager.getInstance().getApiCatalog().getCount()];
		for(int i=0; i<AppManager.getInstance().getApiCatalog().getCount(); i++)
		{
			this.zoneNames[i] = AppManager.getInstance().getApiCatalog().getEntry(i).name;
		}		
	}
	
	@Override
	public boolean canGoBack() {
		// Reads the catalog entry at the confirmed index; it is index 0 if the user never
		// confirmed a zone.
		int zoneID = AppManager.getInstance().getApiCatalog().getEntry(this.selectedZoneIndex).id;
		AppManager.getInstance().getUserDbHelper().draftGameZoneId = zoneID;
		AppManager.getInstance().getUserDbHelper().draftGameZone = unitEdit.getText().toString();
		Log.i("RegisterActivity", "gamezone:"
				+ AppManager.getInstance().getUserDbHelper().draftGameZone);
		AppManager.getInstance().getUserDbHelper().draftGameId = idEdit.getText().toString();
		Log.i("RegisterActivity", "gameid:" + AppManager.getInstance().getUserDbHelper().draftGameId);
		// An empty game id shows a toast asking for the player info and returns false, which keeps
		// the user on this step.
		if (AppManager.getInstance().getUserDbHelper().draftGameId == null
				|| AppManager.getInstance().getUserDbHelper().draftGameId
						.length() == 0) {
			Toast.makeText(getActivity(), "请输入召唤师信息", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adds 2 per tick but stops at 70. With a 200 ms period, the bar goes 0, 2, ..., 70 after 35
	 * ticks, about 7 seconds, then waits for the response.
	 */
	public void advanceProgress() {
		int progress = this.progressBar.getProgress();
		if (progress < 70) {
			this.progressBar.incrementProgressBy(2);
		}
	}

	/**
	 * The Timer runs on its own thread. This Handler, created with the fragment, moves each tick
	 * back onto the thread that owns the ProgressBar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				advanceProgress();
			}
			super.handleMessage(msg);
		}
	};
	private Timer timer = null;
	private TimerTask timerTask = null;

	private void startProgressTimer() {
		if (this.timer == null) {
			this.timer = new Timer();
			this.timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// The first tick fires after 200 ms, and another follows every 200 ms until
			// stopProgressTimer.
			this.timer.schedule(this.timerTask, 200, 200);
		}
	}

	private void stopProgressTimer() {
		if (this.timer != null) {
			// Cancelling both the Timer and its task ends the background thread, and nulling them
			// lets startProgressTimer make a new pair.
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	@Override
	public void OnNativeDownError(long id, int error) {
		
	}

	@Override
	public void OnNativeDownCompleted(long id) {
		
	}

	@Override
	public void OnNativeHttpRequestError(long id, int error, String text) {
		this.stopProgressTimer();
		this.progressBar.setVisibility(View.GONE);
		// Clearing requestId lets the next onHiddenChanged start a new request.
		this.requestId = -1;
		
		Toast.makeText(getActivity(), "获取服务器列表失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnNativeHttpRequestCompleted(long id, String text) {
		this.stopProgressTimer();
		this.progressBar.setVisibility(View.GONE);
		this.requestId = -1;
		
		Log.i("RegisterActivity", "get zone:" + text);
		
		try {
			// Expects a JSON array of objects, each with an integer id and string sn and name, and
			// appends one catalog entry per object.
			JSONArray arr = new JSONArray(text);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				int zoneID = obj.getInt("id");
				String zoneSN = CommonFunction.identity(obj.getString("sn"));
				String zoneName = CommonFunction.identity(obj.getString("name"));

				AppManager.getInstance().getApiCatalog().addEntry(zoneID, zoneSN, zoneName);
			}
		} catch (JSONException e) {
			Log.i("RegisterActivity", "json failed");
			e.printStackTrace();
			// On a parse error the method returns before setting loaded, so the catalog stays
			// marked as not loaded and the button stays hidden.
			return;
		}
		this.loadZones();
		this.openButton.setVisibility(View.VISIBLE);
		// Set last, so later onHiddenChanged calls take the loaded branch and no longer refetch.
		AppManager.getInstance().getApiCatalog().loaded = true;
	}

}
