/*
 * Collects a game zone and a game ID from the user and submits them as a binding request. On
 * creation it either reuses the zone list already held in the shared API catalog or starts an HTTP
 * GET for it, animating a progress bar from a timer until the reply arrives. A successful reply
 * fills the catalog, builds the zone name arrays and reveals the list button. Picking a zone sets
 * selectedZoneIndex, and the confirm button copies zone and ID into the user helper's draft fields
 * before posting the binding. Both native HTTP callbacks tell the two requests apart by the ids
 * stored in zoneRequestId and bindRequestId.
 */
package com.fenvotro.yuezan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoActivity extends BaseStatusBarActivity  implements View.OnClickListener,YzCommonEvent {

	/**
	 * Shows the chosen zone name; its text is what gets stored as the zone name on submit and
	 * after a successful bind.
	 */
	private TextView zoneText = null;
	private Button openListButton = null;
	private EditText gameIdEdit = null;
	// 滚轮控件
	private WheelView wheelView = null;
	private Button wheelSureButton = null;
	private Button wheelCancelButton = null;

	/**
	 * Index into zoneNames and the catalog of the committed zone choice; it starts at 0, so the
	 * first catalog entry is submitted if the user never picks one.
	 */
	private int selectedZoneIndex = 0;
	/**
	 * Wheel row while the wheel dialog is open; it reaches selectedZoneIndex only when the sure
	 * button is clicked, so cancel discards it.
	 */
	private int pendingZoneIndex = 0;
	private Dialog wheelDialog = null;
	
	private ProgressBar progressBar = null;
	
	/**
	 * Id the native layer returned for the outstanding zone-list request, or -1 when none is
	 * pending; the callbacks compare against it and onResume restarts the timer while it is set.
	 */
	private long zoneRequestId = -1;
	/**
	 * Id of the last binding POST; stays -1 until bindGameZone issues one.
	 */
	private long bindRequestId = -1;
	/**
	 * Built by loadZoneNames from the catalog and null until that runs.
	 */
	private String[] zoneNames;

	private Button confirmButton = null;
	private LinearLayout tipsLayout = null;
	private String zoneName = null;

	private Button backButton = null;
	
	/**
	 * Follows the wheel's current row without committing it.
	 */
	OnWheelChangedListener wheelChangeListener = new  OnWheelChangedListener(){
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Log.i("RegisterActivity", "change unit :" + newValue);
			pendingZoneIndex = newValue;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login_gameinfo);
		
		zoneText = (TextView)this.findViewById(R.id.text_selectunit);
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.layout_edit_unit);
		layout.setOnClickListener(this);
		
		gameIdEdit = (EditText)this.findViewById(R.id.edittext_gameid);	
		
		
		openListButton = (Button)this.findViewById(R.id.button_openlistdialog);
		openListButton.setOnClickListener(this);
		openListButton.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar)this.findViewById(R.id.progress_getzone);
		
		confirmButton = (Button)this.findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);
		
		tipsLayout = (LinearLayout)this.findViewById(R.id.confirm_tips);

		backButton = (Button)this.findViewById(R.id.user_detail_titleback);
		backButton.setOnClickListener(this);
		
		// The list is fetched only when the shared catalog is not loaded and no request of this
		// instance is pending. The timer is stopped first because startProgressTimer does nothing
		// while a timer exists, so a fresh one starts with the bar reset to 0.
		if(false == (AppManager.getInstance().getApiCatalog().loaded) && zoneRequestId == -1){
			stopProgressTimer();
			openListButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			startProgressTimer();
			String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameZoneList);
			zoneRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
		}else if(AppManager.getInstance().getApiCatalog().loaded){
			openListButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			loadZoneNames();
		}
		
		AppManager.getInstance().getAppRouter().addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled by popping through the app router, pairing with addActivity
		// in onCreate; other keys go to the superclass.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getInstance().getAppRouter().popActivity();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("login_gameinfo");
		// onPause stopped the timer, so the animation resumes only while the zone request is still
		// outstanding.
		if(zoneRequestId != -1){
			startProgressTimer();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login_gameinfo");
		stopProgressTimer();
		// Drops ticks the timer thread already queued, so the bar does not advance while paused.
		uiHandler.removeMessages(1);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.user_detail_titleback:
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		case R.id.layout_edit_unit:
		case R.id.edittext_selectunit:
		case R.id.button_openlistdialog:
		{
			this.showPicker();
		}
			break;
		case R.id.dialog_one_button_cancel:
		{
			this.dismissWheelDialog();
		}
			break;
		// Commits the wheel choice and shows the matching name from zoneNames.
		case R.id.dialog_one_button_sure:
		{
			this.dismissWheelDialog();
			
			this.selectedZoneIndex = this.pendingZoneIndex;
			this.zoneText.setText(zoneNames[this.selectedZoneIndex]);
		}
			break;
		case R.id.button_confirm:
		{
			this.submitBinding();
		}
			break;
		}
	}
	
	/**
	 * Draws the row at selectedPosition in blue. getItem records the position just before the
	 * superclass builds the row, and configureTextView reads it, so the highlight relies on
	 * configureTextView being called from within super.getItem for the same row.
	 */
	private class ZoneWheelAdapter extends ArrayWheelAdapter<String>{

		int currentPosition ;
		int selectedPosition;

		public ZoneWheelAdapter(Context context, String[] items, int selectedPosition) {
			super(context, items);
			this.selectedPosition = selectedPosition;
			setTextSize(25);
		}
		
		@Override
		protected void configureTextView(TextView textview) {
			super.configureTextView(textview);
			if(currentPosition == selectedPosition){
				textview.setTextColor(0xFF0000F0);
			}
			textview.setTypeface(Typeface.SANS_SERIF);
		}
		
		@Override
		public View getItem(int position, View cnvtView, ViewGroup parent) {
			currentPosition = position;
			return super.getItem(position, cnvtView, parent);
		}
	}
	
	/**
	 * Clears every dialog reference after dismissing, so a second call does nothing and the next
	 * showWheelDialog builds new views.
	 */
	private void dismissWheelDialog(){
		if(this.wheelDialog != null){
			this.wheelDialog.dismiss();
			this.wheelDialog = null;
			this.wheelSureButton = null;
			this.wheelView = null;
			this.wheelCancelButton = null;
		}
	}
	/**
	 * Builds a bottom-aligned dialog with one wheel over zoneNames, opened on the committed
	 * choice; pendingZoneIndex is reset to selectedZoneIndex so a move left by an earlier cancel
	 * is not carried over.
	 */
	public void showWheelDialog(){
		wheelDialog = new Dialog(this, R.style.newssharedialogtheme);
		LayoutInflater inflater= LayoutInflater.from(this);
		View layoutView = inflater.inflate(R.layout.dialog_one_wheel,null);
		wheelView = (WheelView)layoutView.findViewById(R.id.dialog_one_wheel_one);
		pendingZoneIndex = selectedZoneIndex;
		ZoneWheelAdapter zoneAdapter = new ZoneWheelAdapter(this, zoneNames, pendingZoneIndex);
		this.wheelView.setViewAdapter(zoneAdapter);
		this.wheelView.setCurrentItem(pendingZoneIndex);
		this.wheelView.addChangingListener(wheelChangeListener);
		
		this.wheelSureButton = (Button)layoutView.findViewById(R.id.dialog_one_button_sure);
		this.wheelSureButton.setOnClickListener(this);
		this.wheelCancelButton = (Button)layoutView.findViewById(R.id.dialog_one_button_cancel);
		this.wheelCancelButton.setOnClickListener(this);
		
		wheelDialog.setContentView(layoutView);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wheelDialog.show();
		wheelDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	private OptionsPickerView<String> pickerView;
	private ArrayList<String> zoneList = new ArrayList();
	/**
	 * Creates a new cyclic picker over zoneList on each call, starting at option 0. The chosen
	 * first-column index is committed at once and its name read from zoneNames, so both lists must
	 * hold the same entries in the same order.
	 */
	public void showPicker(){
		pickerView= new OptionsPickerView<String>(this);
		pickerView.setPicker(zoneList);
		pickerView.setTitle("选择大区");
		pickerView.setCyclic(true);
		pickerView.setSelectOptions(0);
		pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() 
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3 ){
				selectedZoneIndex = options1;
				zoneText.setText(zoneNames[options1]);
			}
		});
		pickerView.show();
	}
	
	/**
	 * Fills zoneNames and appends to zoneList in one loop over the catalog, so an index from
	 * either selector maps to the same catalog entry; zoneList is appended to and not cleared
	 * here.
	 */
	public void loadZoneNames(){
		zoneNames = new String[AppManager.getInstance().getApiCatalog().getCount()];
		for(int i=0; i< AppManager.getInstance().getApiCatalog().getCount(); i++){
			zoneNames[i] = AppManager.getInstance().getApiCatalog().getEntry(i).name;
			zoneList.add(AppManager.getInstance().getApiCatalog().getEntry(i).name);
		}
	}
	
	/**
	 * Writes zone id, displayed zone name and typed game ID into the user helper's drafts before
	 * validating, so the drafts change even when the ID is empty. Returns true only when the
	 * request was handed to bindGameZone; an empty ID shows a toast and returns false. Example:
	 * selectedZoneIndex 2 submits the id of catalog entry 2.
	 */
	public boolean submitBinding(){
		boolean result = false;
		
		int gameZoneId = AppManager.getInstance().getApiCatalog().getEntry(selectedZoneIndex).id;
		String gameId = gameIdEdit.getText().toString();
		
		AppManager.getInstance().getUserDbHelper().draftGameZoneId = gameZoneId;
		
		AppManager.getInstance().getUserDbHelper().draftGameZone = this.zoneText.getText().toString();
		this.zoneName = this.zoneText.getText().toString();
		Log.i("RegisterActivity", "gamezone:"+AppManager.getInstance().getUserDbHelper().draftGameZone);

		AppManager.getInstance().getUserDbHelper().draftGameId = gameIdEdit.getText().toString();
		Log.i("RegisterActivity", "gameid:"+AppManager.getInstance().getUserDbHelper().draftGameId);
		
		if(AppManager.getInstance().getUserDbHelper().draftGameId == null
				|| AppManager.getInstance().getUserDbHelper().draftGameId.length() == 0)
		{
			Toast.makeText(this, "请输入召唤师信息", Toast.LENGTH_SHORT).show();
		}else{
			this.bindGameZone(gameZoneId, gameId, this);
			result = true;
		}

		return result;
	}
	
	/**
	 * Receives the what == 1 ticks posted from the timer thread and runs them on the thread that
	 * created the activity, where the progress bar may be touched.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				incrementProgress();
			}
			super.handleMessage(msg);
		}
		
	};

	private Timer progressTimer = null;
	private TimerTask progressTask = null;
	
	/**
	 * Adds 2 per tick while below 70, so from 0 the bar stops at 70 after 35 ticks, about 7
	 * seconds at the 200 ms period, and stays there until the request ends.
	 */
	public void incrementProgress(){
		int p = progressBar.getProgress();
		if(p < 70){
			progressBar.incrementProgressBy(2);
		}
	}
	
	/**
	 * Posts one tick every 200 ms after a first 200 ms delay.
	 */
	private void startProgressTimer(){
		if(progressTimer == null){
			progressTimer = new Timer();
			progressTask = new TimerTask() {     
		    		@Override     
				public void run() { 		
		    			Message msg = new Message();
		    			msg.what = 1;
		    			uiHandler.sendMessage(msg);
		    		}      
			};  
			progressTimer.schedule(progressTask, 200, 200);          
		}
	}
	
	/**
	 * Cancels and clears both, so a later startProgressTimer creates a new pair.
	 */
	private void stopProgressTimer(){
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
		if(progressTask != null){
			progressTask.cancel();
			progressTask = null;
		}
	}

	@Override
	public void OnNativeDownError(long long1, int int1) {
		
	}

	@Override
	public void OnNativeDownCompleted(long long1) {
		
	}

	@Override
	public void OnNativeHttpRequestError(long long1, int int1, String string) {
		// Zone list failure: hides the bar and clears the pending id so onResume does not restart
		// the timer; the list button stays hidden.
		if(this.zoneRequestId == long1){
			this.stopProgressTimer();
			progressBar.setVisibility(View.GONE);
			this.zoneRequestId = -1;
			Toast.makeText(this, "获取服务器列表失败", Toast.LENGTH_SHORT).show();
		}else if(bindRequestId == long1){
			Toast.makeText(this, "绑定失败，请检查召唤师ID和大区是否正确", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnNativeHttpRequestCompleted(long long1, String string) {
		// Zone list success: the reply is a JSON array of objects with id, sn and name, each added
		// to the shared catalog.
		if(this.zoneRequestId == long1){
			this.stopProgressTimer();
			progressBar.setVisibility(View.GONE);
			this.zoneRequestId = -1;
			
			Log.i("RegisterActivity", "get zone:" + string);
			
			try {
				JSONArray jsonArray = new JSONArray(string);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = (JSONObject)jsonArray.get(i);
					int id = jsonObject.getInt("id");
					String sn = CommonFunction.identity(jsonObject.getString("sn"));
					String name = CommonFunction.identity(jsonObject.getString("name"));
					AppManager.getInstance().getApiCatalog().addEntry(id, sn, name);
				}
			} catch (JSONException e) {
				Log.i("RegisterActivity", "json failed");
				e.printStackTrace();
			   return;
			}

			this.loadZoneNames();
			openListButton.setVisibility(View.VISIBLE);
			// Set only after a full parse, so later instances of this screen skip the fetch.
			AppManager.getInstance().getApiCatalog().loaded = true;
		}else if(bindRequestId == long1){
			try {
				// throws if the response is not a JSON object
				new JSONObject(string);
				// Any JSON object reply counts as success without its fields being read; the
				// confirmed ID and zone become the user's stored values, the keyboard is hidden
				// and RESULT_OK goes back to the caller.
				AppManager.getInstance().getUserDbHelper().userGameId = this.gameIdEdit.getText().toString();
				AppManager.getInstance().getUserDbHelper().userGameZone = this.zoneText.getText().toString();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(gameIdEdit.getWindowToken(), 0);  
				
				tipsLayout.setVisibility(View.VISIBLE);
				
				setResult(Activity.RESULT_OK, new Intent());
				
				this.finish();
			} catch (JSONException e) {
				Toast.makeText(this, "绑定失败，请检查召唤师和大区", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Posts game_zone_id and game_role as a JSON body with the given callback and keeps the
	 * request id so the callbacks can match the reply. Without a user token it returns silently
	 * and leaves bindRequestId unchanged, although submitBinding still returns true.
	 */
	public void bindGameZone(int game_zone_id,String game_role, YzCommonEvent event)
	{
		if(AppManager.getInstance().getUserDbHelper().userToken == null){
			return;
		}
		
		JSONObject mJsonObject = new JSONObject();
		try
		{
			mJsonObject.put("game_zone_id", game_zone_id);
			mJsonObject.put("game_role", game_role);
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		
		String url ="http://backend.example/user/bindGameId";
		bindRequestId =	YzCommonNative.getCommon().httpPostRequest(url, mJsonObject.toString(), event,false);
	}
}
