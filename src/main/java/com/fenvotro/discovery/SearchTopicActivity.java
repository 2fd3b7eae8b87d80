/*
 * Lets the user search for a topic name and returns the chosen name to the calling activity.
 * onCreate posts a request to the base search URL, and every text change posts another with the
 * URL-encoded keywords appended. Each new request id replaces requestId, so only the latest reply
 * is parsed into ThemeDetailInfo items and handed to SearchTopicAdapter. Picking a listed topic or
 * tapping the confirm view sets RESULT_OK with a "topic" extra, while the back key or back button
 * sets RESULT_CANCELED; every exit goes through the app router's popActivity.
 */
package com.fenvotro.discovery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicActivity extends BaseStatusBarActivity implements TextWatcher, View.OnClickListener, ListView.OnItemClickListener, YzCommonEvent {

    private EditText searchEdit=null;
    private ListView topicList=null;
    private TextView sureView=null;
    private Button backButton = null;
    private ArrayList<ThemeDetailInfo> topics=new ArrayList<ThemeDetailInfo>();
    private SearchTopicAdapter topicAdapter=new SearchTopicAdapter();
    private String searchBaseUrl = "";
    /**
     * Id of the latest search request; replies to earlier requests no longer match it and are
     * ignored.
     */
    private long requestId = -1;
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic_layout);
        searchEdit = (EditText) findViewById(R.id.search_topic_edittext);
        topicList = (ListView) findViewById(R.id.search_topic_list);
        sureView=(TextView)findViewById(R.id.searchTopic_sure);
        backButton = (Button)this.findViewById(R.id.searchtopic_title_back);
        backButton.setOnClickListener(this);
        sureView.setOnClickListener(this);
        // setOverScrollMode exists only from API 9, which is why the method carries the
        // GINGERBREAD target annotation.
        if (Build.VERSION.SDK_INT >= 9){
            topicList.setOverScrollMode(View.OVER_SCROLL_NEVER);
         }
        topicList.setAdapter(topicAdapter);
        topicList.setOnItemClickListener(this);
        // The adapter is given this activity.
        topicAdapter.activity = this;
        searchEdit.addTextChangedListener(this);
        
        searchBaseUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.searchTopic_id);
        // buildUrl(null) yields the bare base URL, so the first request carries no keywords.
        requestId = YzCommonNative.getCommon().httpPostRequest(buildUrl(null), "{}", this,false);
        
        // Registered with the app router, whose popActivity is used for every exit from this
        // screen.
        AppManager.getInstance().getAppRouter().addActivity(this);
        
    }

    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("SearchTopic");
    	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("SearchTopic");
    	MobclickAgent.onPause(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean consume = false;
    	
    	// Back sets a canceled result, pops through the router and hides the keyboard; returning
    	// true keeps the default back handling from also running.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		this.setResult(RESULT_CANCELED, new Intent());
    		AppManager.getInstance().getAppRouter().popActivity();
    		
    		InputMethodManager inputManager =  
                    (InputMethodManager)SearchTopicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
    		inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    		
    		consume = true;
    	}else{
    		consume = super.onKeyDown(keyCode, event);
    	}
    	return consume;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
       
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit sends a request, including deleting to an empty field, which encodes to
        // nothing and so hits the base URL.
        String keywords=editable.toString();
        requestId = YzCommonNative.getCommon().httpPostRequest(buildUrl(keywords), "{}", this,false);
    }

    private String buildUrl(String keywords)
    {
    	// Keywords are percent-encoded before being appended; for example "a b" becomes "a%20b".
    	return keywords == null ? searchBaseUrl : searchBaseUrl + Uri.encode(keywords);
    }
	@Override
	public void OnNativeDownError(long requestId, int error_code) {
		
	}
	
	@Override
	public void OnNativeDownCompleted(long requestId) {
		
		
	}
	@Override
	public void OnNativeHttpRequestError(long requestId, int error_code,
			String result) {
		Log.i("SearchTopicActivity", "topic list error:" + error_code);
		
	}
	@Override
	public void OnNativeHttpRequestCompleted(long requestId, String result) {
		Log.i("SearchTopicActivity","topic list success:" + requestId + "->" + this.requestId);
		if (this.requestId == requestId){
			// topics is cleared before parsing, but the adapter receives it only after the whole
			// array parses.
			topics.clear();
			String s = (String)result;
			s = CommonFunction.identity(s);
			Log.i("SearchTopicActivity","topic list a:" + s);
			
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(s);
				for(int i=0; i<jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ThemeDetailInfo info=new ThemeDetailInfo();
					info.name=jsonObject.getString("name");
					// feeds_count is read as a string and parsed to a long.
					info.feedsCount=Long.parseLong(jsonObject.getString("feeds_count"));
					topics.add(info);
				}
				topicAdapter.setTopics(topics);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The position is resolved through the adapter's own list.
		ThemeDetailInfo info=topicAdapter.getTopic(i);
		searchEdit.setText(info.name);
		returnTopic(info.name);
	
	}
	
	private void returnTopic(String topic)
	{
		Log.i("SearchTopicActivity","topic:" + topic);
		Intent it=new Intent();
		it.putExtra("topic", topic);
		this.setResult(RESULT_OK, it);
		AppManager.getInstance().getAppRouter().popActivity();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.searchTopic_sure)
		{
			// The confirm view returns the raw typed text, even if it matches no listed topic.
			returnTopic(searchEdit.getText().toString());
		}else if (v.getId() == R.id.searchtopic_title_back){
			this.setResult(RESULT_CANCELED, new Intent());
    		AppManager.getInstance().getAppRouter().popActivity();
		}
	}

}
