/*
 * Collects rapid "great" taps on an item into a combo, shows the running count as digit images on
 * the left or right overlay, and sends the taps to the server once the combo stops. bind must run
 * first: it registers this object through addEntry, and the resulting evict calls end a combo when
 * comboCount has not changed since the previous call. The send is an HTTP POST whose task id maps
 * to a batch of scaled points. Its completion hands that batch to the listener and lowers the
 * user's stored count by the batch size.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreatComboManager implements LocationHelper.EvictionCallback, YzCommonEvent
{
	private LinearLayout leftLayout=null;
	private LinearLayout rightLayout=null;
	private long taskId=-1;
	private int comboCount=0;
	private int lastComboCount=0;
	private Activity activity=null;
	private long itemId=-1;//用于拼装url的id
	private long userId=-1;//用于分享拼装拼装串
	private String sourceName=null;//字符串，用于分享
	private String sourceKey=null;//用于分享
	
	/**
	 * scaleWidth and scaleHeight multiply each tap's coordinates to build the points handed to the
	 * listener; the server JSON keeps the raw values.
	 */
	private int scaleWidth=0;//数据宽度
	private int scaleHeight=0;//数据高度
	/**
	 * Batches waiting for a reply, keyed by HTTP task id. An entry is removed on success or error,
	 * so each batch reaches the listener at most once.
	 */
	private LongSparseArray<GreatBatch> pendingRequests = new LongSparseArray<GreatBatch>();

	public static interface GreatCallback 
	{
		void onGreatSent(GreatBatch batch);
	}
	private GreatCallback greatListener=null;
	public void setGreatListener(GreatCallback listener)
	{
		greatListener=listener;
	}
	
	public class GreatPoint 
	{
		int scaledX=0;
		int scaledY=0;
	}

	public class GreatBatch 
	{
		public ArrayList<GreatPoint> points=new ArrayList<GreatPoint>();
	}

	public void setItemId(long id)
	{
		itemId=id;
	}
	
	public void setUserId(long id)
	{
		userId=id;
	}
	
	public void setSourceName(String name)//用于分享
	{
		sourceName=name;
	}

	public void setSourceKey(String key)//用于分享
	{
		sourceKey=key;
	}
	
	public void setScaleWidth(int width)
	{
		scaleWidth=width;
	}

	public void setScaleHeight(int height)
	{
		scaleHeight=height;
	}

	public GreatComboManager()
	{
		
	}
	
	@Override
	public void OnNativeDownError(long taskid, int errorcode) 
	{
	}

	@Override
	public void OnNativeDownCompleted(long taskid) 
	{
	}

	/**
	 * Every request error shows a toast, and for the code checked below on a FeedsDetailActivity
	 * it also opens the gift dialog. The pending batch is then dropped, so the listener never
	 * receives it.
	 */
	@Override
	public void OnNativeHttpRequestError(long taskid, int errorcode,
			String errorinfo) 
	{
		//赞数不足
		if(errorcode == 99994)
		{
			Toast.makeText(activity,"您拥有的赞数不够",Toast.LENGTH_SHORT).show();
			if(activity instanceof FeedsDetailActivity)
			{
				FeedsDetailActivity detailActivity=(FeedsDetailActivity)activity;
				detailActivity.showGiftDialog();
			}			
		}
		else
		{
			Toast.makeText(activity,"送赞失败，网络异常",Toast.LENGTH_SHORT).show();
		}
		
		if (pendingRequests.indexOfKey(taskid)!=-1)
		{
			pendingRequests.delete(taskid);
		}
	}

	@Override
	public void OnNativeHttpRequestCompleted(long taskid, String responseinfo) 
	{
		// The thank-you toast appears for every completion, before the task id is looked up.
		Toast.makeText(activity,"感谢您送的赞",Toast.LENGTH_SHORT).show();
		if (pendingRequests.indexOfKey(taskid)!=-1)
		{
			GreatBatch batch=pendingRequests.get(taskid);
			pendingRequests.delete(taskid);
			//通知监听者
			if (greatListener!=null)
			{
				greatListener.onGreatSent(batch);
			}
			
			// The count is deducted after the server confirms: a stored 10 with a 3-point batch
			// becomes "7".
			int greatCount=AppManager.getInstance().getUserDbHelper().userZanCount-batch.points.size();
			AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userZanCountKey, String.valueOf(greatCount));
		}
	}
	
	public void bind(LinearLayout left,LinearLayout right,Activity activity)
	{
		// Keeps the id returned by addEntry so finalize can remove the entry; both combo counters
		// restart at zero.
		taskId=AppManager.getInstance().getLocationHelper().addEntry(1000, this);
		comboCount=0;
		lastComboCount=0;
		this.activity=activity;
		this.leftLayout = left;
		this.rightLayout = right;
	}
	
	public void addGreatRight(float rawX,float rawY)
	{
		// Taps are capped by the user's stored count. With 5 available, the sixth tap of one combo
		// finds comboCount 5, is refused, shows a toast and, on a FeedsDetailActivity, opens the
		// gift dialog.
		if (comboCount>=AppManager.getInstance().getUserDbHelper().userZanCount)
		{
			Toast.makeText(activity,"您的赞不够，点击礼物图标领取",Toast.LENGTH_SHORT).show();
			if(activity instanceof FeedsDetailActivity)
			{
				FeedsDetailActivity detailActivity=(FeedsDetailActivity)activity;
				detailActivity.showGiftDialog();			}
			return;
		}
		// Both overlays are cleared on each tap, so only the current count shows, on the tapped
		// side.
		leftLayout.removeAllViews();
		rightLayout.removeAllViews();
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.VISIBLE);
		comboCount+=1;
		showComboNumber(rightLayout,comboCount);
		TouchPoint touchPoint=new TouchPoint();
		touchPoint.rawX=rawX;
		touchPoint.rawY=rawY;
		// Raw coordinates are kept unchanged; submitGreats sends them as they are and scales
		// copies.
		this.touchPoints.add(touchPoint);
	}
	
	public void addGreatLeft(float rawX,float rawY)
	{
		if (comboCount>=AppManager.getInstance().getUserDbHelper().userZanCount)
		{
			Toast.makeText(activity,"您的赞不够，点击礼物图标领取",Toast.LENGTH_SHORT).show();
			if(activity instanceof FeedsDetailActivity)
			{
				FeedsDetailActivity detailActivity=(FeedsDetailActivity)activity;
				detailActivity.showGiftDialog();			}
			return;
		}
		leftLayout.removeAllViews();
		rightLayout.removeAllViews();
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
		comboCount+=1;
		showComboNumber(leftLayout, comboCount);
		
		TouchPoint touchPoint=new TouchPoint();
		touchPoint.rawX=rawX;
		touchPoint.rawY=rawY;
		this.touchPoints.add(touchPoint);
		
	}
	
	//用图片显示连击数字，并播放放大动画
	public void showComboNumber(LinearLayout parent,int comboCount)
	{
		Log.i("combo_debug", "combo count:"+comboCount);
		ArrayList<Integer> combos=new ArrayList<Integer>();
		// Digits are collected least significant first: 305 yields [5, 0, 3], and the reverse loop
		// below lays them out as 3, 0, 5. A count of 0 yields no digits.
		int leftCount=comboCount;
		while(leftCount>0)
		{
			int mod=leftCount%10;
			leftCount=leftCount/10;
			combos.add(mod);
		}
		
		// The icon is added before the number box, so it sits to the left of the digits.
		ImageView imageView=new ImageView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(activity, 53), DisplayUtils.dip2px(activity, 25));
		layoutParams.rightMargin=DisplayUtils.dip2px(activity, 10);
		layoutParams.gravity=Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_zan_after, imageView);
		parent.addView(imageView);
		
		RelativeLayout rootLayout=new RelativeLayout(activity);
		LinearLayout numberLayout = new LinearLayout(activity);
		for (int i  = combos.size() - 1; i >= 0; i--) {
			int count = combos.get(i);
			Log.i("combo_debug", "show count:"+count);
			ImageView countView = new ImageView(activity);
			LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(activity,9),DisplayUtils.dip2px(activity,15));
			countView.setLayoutParams(countLayoutParams);
			countView.setScaleType(ImageView.ScaleType.FIT_XY);
			int countId = 0;
			switch (count) {
				case 0:
					countId = R.drawable.count_0;
					break;
				case 1:
					countId = R.drawable.count_1;
					break;
				case 2:
					countId = R.drawable.count_2;
					break;
				case 3:
					countId = R.drawable.count_3;
					break;
				case 4:
					countId = R.drawable.count_4;
					break;
				case 5:
					countId = R.drawable.count_5;
					break;
				case 6:
					countId = R.drawable.count_6;
					break;
				case 7:
					countId = R.drawable.count_7;
					break;
				case 8:
					countId = R.drawable.count_8;
					break;
				case 9:
					countId = R.drawable.count_9;
					break;
			}
			ImageLoader.getInstance().displayImage("drawable://"+countId, countView);
			numberLayout.addView(countView);
		}
		
		RelativeLayout.LayoutParams numberParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		numberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		numberLayout.setLayoutParams(numberParams);
		// The box width is the larger of 15dp per digit and 25dp (3 digits give 45dp); 60 pixels
		// are then added to both width and height for the background.
		int versiontempWidth = (DisplayUtils.dip2px(activity,15) * combos.size() > DisplayUtils.dip2px(activity,25))? DisplayUtils.dip2px(activity,15) * combos.size() : DisplayUtils.dip2px(activity,25);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(versiontempWidth + 60, DisplayUtils.dip2px(activity,25) + 60);	
		rootLayout.setLayoutParams(layoutParam);
		rootLayout.setBackgroundResource(R.drawable.boom_bg);
		rootLayout.addView(numberLayout);
		parent.addView(rootLayout);
		
		parent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		parent.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		AnimatorSet animatorSet = new AnimatorSet();
		// Both axes scale from 0 to 1 over 100 ms, so each new count pops in from nothing.
		animatorSet.playTogether(ObjectAnimator.ofFloat(rootLayout, "scaleX", new float[]{0, 1}).setDuration(100),
				ObjectAnimator.ofFloat(rootLayout, "scaleY", new float[]{0, 1}).setDuration(100));
		animatorSet.start();
	}	
	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		// Removes bind's registration when the object is collected; the -1 check skips this if
		// bind never ran.
		if (taskId!=-1)
		{
			AppManager.getInstance().getLocationHelper().removeEntry(taskId);
			taskId=-1;
		}
	}

	/**
	 * Posts the combo's taps as a JSON array of {x, y, pc: 1} to the combo URL with itemId
	 * appended. It stores a batch of scaled points under the returned task id. It also calls
	 * postGreat with the user id passed through toXddKey, the item id, the tap count and the share
	 * fields.
	 */
	private void submitGreats() 
	{		
		String postUrl=AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.comboFeedsGreat_id)+itemId;
		if (touchPoints.size()>0)
		{
			try 
			{
				JSONArray jsonArray=new JSONArray();
				GreatBatch greatBatch=new GreatBatch();
				
				for(int i=0;i<touchPoints.size();i++) 
				{
					JSONObject jobjinputs=new JSONObject();		
					jobjinputs.put("x", touchPoints.get(i).rawX);
					jobjinputs.put("y", touchPoints.get(i).rawY);
					jobjinputs.put("pc", 1);
					jsonArray.put(jobjinputs);//仍然用JSONObject添加
					GreatPoint greatPoint=new GreatPoint();
					// The int cast truncates: a raw 0.25 with scaleWidth 800 gives 200.
					greatPoint.scaledX=(int)(touchPoints.get(i).rawX*scaleWidth);
					greatPoint.scaledY=(int)(touchPoints.get(i).rawY*scaleHeight);
					greatBatch.points.add(greatPoint);
				}
				
				String publishXml =jsonArray.toString();
				long t=YzCommonNative.getCommon().httpPostRequest(postUrl, publishXml, this, false);
				pendingRequests.append(t, greatBatch);	
				AppManager.getInstance().getImTransparentManager().postGreat(CommonFunction.toXddKey(String.valueOf(userId)),String.valueOf(itemId),touchPoints.size(),sourceName,sourceKey);
			} 
			catch (JSONException error) 
			{
				// A JSON failure is only printed, and evict clears touchPoints afterwards, so
				// those taps are dropped.
				error.printStackTrace();
			}
		}
	}
	
	public class TouchPoint
	{		
		float rawX=0;
		float rawY=0;
	}
	/**
	 * Taps of the current combo, in order; filled by addGreatLeft and addGreatRight and cleared by
	 * evict after submission.
	 */
	private ArrayList<TouchPoint> touchPoints=new ArrayList<TouchPoint>();
	@Override
	public void evict() 
	{
		// Two consecutive evict calls that see the same comboCount end the combo. If taps raise it
		// to 3, the next call records 3. A later call that still sees 3 resets the overlays and
		// submits three points. While taps keep coming, each call only records the new count.
		if(lastComboCount == comboCount)
		{	
			comboCount=0;	
			lastComboCount = comboCount;
			if (leftLayout!=null && rightLayout!=null)
			{
				leftLayout.removeAllViews();
				rightLayout.removeAllViews();
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
			}
			if (touchPoints.size()>0)
			{
				submitGreats();
			}
			touchPoints.clear();
		}
		else
		{
			lastComboCount = comboCount;
		}
	}
}
