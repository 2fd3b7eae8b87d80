/*
 * Shows one-time onboarding tips, one per GuideType, and remembers across launches which ones have
 * already appeared. The constructor loads per-type "still due" flags from the "xddapp_value"
 * SharedPreferences file. showTip, or showTipAt after it resolves an anchor id, routes to a
 * per-type method. That method checks its flag, clears it in memory and in preferences, inflates
 * the tip view, and wraps the view in an ItemLoader with a callback that computes the tip's
 * margins from the anchor's rectangle. The flags are instance state shared by these methods, so
 * one instance offers each guide at most once, and a new instance starts from the stored values
 * for the keys loadState reads.
 */
package com.fenvotro.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rendafen.yuezan.R;
import com.fenvotro.discovery.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import guide.view.highlight.ItemLoader;

/**
 * 引导管理器的作用是管理引导，引导必须要每种都有一个独一无二的key
 * 每次在要加入引导的地方调用一次showTip，传入GuideType和Activity实例
 */
public class GuideManager {

	/**
	 * Each constant selects one guide in showTip and one branch in inflateTipView; markShown maps
	 * it to a preferences key equal to the constant's name, except start_discovery, which is
	 * stored as "start_sns".
	 */
	public enum GuideType{
		start_discovery,
		start_mine,
		start_create,
		discovery_force,
		discovery_xdicons,
		discovery_xdbeauty,
		discovery_xdbeauty_item,
		feeds_hot_button,
		feeds_relay_button,
		feeds_back_button,
		feeds_gift_button,
		feeds_image,
		profile_money,
		profile_game,
		profile_gameinfo,
	}

	/**
	 * Set once in the constructor and used for every SharedPreferences access; the position
	 * callbacks also use it, not the Activity passed to showTip, for the 20 dp gap conversion.
	 */
	private Context context = null;
	//key type的值
	public boolean startDiscovery = true;
	public boolean startMine = true;
	public boolean discoveryForce = true;
	public boolean discoveryXdIcons = true;
	public boolean discoveryXdBeauty = true;
	public boolean discoveryXdBeautyItem = true;
	public boolean feedsHotButton = true;//热门按钮
	public boolean feedsBackButton = true;//返回按钮
	public boolean feedsImage = true;
	public boolean feedsRelayButton = true;//中转按钮
	public boolean feedsGiftButton = true;//礼物按钮
	public boolean profileMoney = true;//主页财富
	public boolean startCreate = true;
	public boolean profileGame = true;//主页游戏
	public boolean profileGameInfo = true;//游戏信息

	/**
	 * The manager is usable right after construction because the flags are filled from preferences
	 * here; if the preferences cannot be read for a key, it simply keeps its default of true.
	 */
	public GuideManager(Context con){
		context = con;
		loadState();
	}

	/**
	 * Every flag is read with a default of true, so a guide whose key was never written is still
	 * due; markShown writes false once it has shown. discovery_force, discovery_xdicons and
	 * discovery_xdbeauty are not read here and keep their field value of true on each new
	 * instance.
	 */
	private void loadState(){
		// markShown opens the same file name with the same mode; the two must stay identical or
		// stored flags would never be read back.
		SharedPreferences sp = context.getSharedPreferences("xddapp_value",Context.MODE_PRIVATE);

		// The key "start_sns" belongs to start_discovery and must stay equal to the key markShown
		// writes for that type.
		startDiscovery = sp.getBoolean("start_sns", true);
		discoveryXdBeautyItem = sp.getBoolean("discovery_xdbeauty_item", true);
		feedsHotButton = sp.getBoolean("feeds_hot_button", true);
		feedsBackButton = sp.getBoolean("feeds_back_button", true);
		feedsImage = sp.getBoolean("feeds_image", true);
		startMine = sp.getBoolean("start_mine", true);
		feedsRelayButton = sp.getBoolean("feeds_relay_button", true);
		feedsGiftButton = sp.getBoolean("feeds_gift_button", true);
		profileMoney = sp.getBoolean("profile_money", true);
		startCreate = sp.getBoolean("start_create", true);
		profileGame = sp.getBoolean("profile_game", true);
		profileGameInfo = sp.getBoolean("profile_gameinfo", true);
		Log.i("guide_debug","startDiscovery:" + startMine);
	}

	/**
	 * Writes false under the type's key in the shared preferences file; it leaves the in-memory
	 * field alone, which the calling show method has already cleared.
	 */
	private void markShown(GuideType gt){
		SharedPreferences sp = context.getSharedPreferences("xddapp_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Every GuideType constant has a case here, so each type is persisted under its own key,
		// even the three types for which inflateTipView builds no view.
		switch (gt) {
			case start_discovery:
				editor.putBoolean("start_sns", false);
				break;
			case start_mine:
				editor.putBoolean("start_mine", false);
				Log.i("guide_debug","startMine:" + startMine);
				break;
			case discovery_force:
				editor.putBoolean("discovery_force", false);
				break;
			case discovery_xdicons:
				editor.putBoolean("discovery_xdicons", false);
				break;
			case discovery_xdbeauty:
				editor.putBoolean("discovery_xdbeauty", false);
				break;
			case discovery_xdbeauty_item:
				editor.putBoolean("discovery_xdbeauty_item", false);
				break;
			case feeds_hot_button:
				editor.putBoolean("feeds_hot_button", false);
				break;
			case feeds_back_button:
				editor.putBoolean("feeds_back_button", false);
				break;
			case feeds_image:
				editor.putBoolean("feeds_image", false);
				break;
			case feeds_relay_button:
				editor.putBoolean("feeds_relay_button", false);
				break;
			case feeds_gift_button:
				editor.putBoolean("feeds_gift_button", false);
				break;
			case profile_money:
				editor.putBoolean("profile_money", false);
				break;
			case start_create:
				editor.putBoolean("start_create", false);
				break;
			case profile_game:
				editor.putBoolean("profile_game", false);
				break;
			case profile_gameinfo:
				editor.putBoolean("profile_gameinfo", false);
				break;
			default:
				break;
		}
		// commit() writes to disk synchronously on the calling thread before returning, so the
		// flag is stored before the tip view is inflated.
		editor.commit();
	}

	/**
	 * Builds the bubble shown next to the anchor, or returns null for discovery_force,
	 * discovery_xdicons and discovery_xdbeauty, which makes the callers skip creating an
	 * ItemLoader. Each other branch inflates one of five layouts, sets the tip image size, and
	 * loads the tip and arrow images into the ImageViews with ids id_iv_tip and id_iv_arrow, which
	 * every one of those layouts must contain.
	 */
	private View inflateTipView(Activity act, GuideType gt){
		View view = null;
		// The chain compares the enum by identity; a type matching no branch falls through to the
		// null return, the same as the explicit no-view branches.
		if (gt == GuideType.start_discovery) {
			// The layout is inflated with no parent, so the returned view is detached and is
			// attached later by ItemLoader.addTip.
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_down, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			// The tip image is 50 dp high for every type; only the width differs, from 160 dp for
			// feeds_back_button to 210 dp here, each converted to pixels by DisplayUtils.dip2px
			// before being written into the existing LayoutParams.
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 210f);
			ImageLoader.getInstance().displayImage("drawable://2130838082", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			// Branches using the three layouts whose names end in "down" load this arrow image,
			// while those using the "up" layouts load a different arrow shared among them.
			ImageLoader.getInstance().displayImage("drawable://2130838171", iv);
		}else if (gt == GuideType.discovery_force) {
			// 此类型没有提示视图
		}else if (gt == GuideType.start_mine) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_right_down, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 190f);
			ImageLoader.getInstance().displayImage("drawable://2130838083", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838171", iv);
		}
		else if (gt == GuideType.discovery_xdicons) {
			// 此类型没有提示视图
		}else if (gt == GuideType.discovery_xdbeauty) {
			// 此类型没有提示视图
		}else if (gt == GuideType.discovery_xdbeauty_item) {
			// info_down is used only by discovery_xdbeauty_item; its tip is 185 dp wide.
			view = LayoutInflater.from(act).inflate(R.layout.info_down, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 185f);
			ImageLoader.getInstance().displayImage("drawable://2130838074", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838171", iv);
		}else if (gt == GuideType.feeds_hot_button) {
			// feeds_hot_button and feeds_relay_button share this layout and the 210 dp width,
			// differing only in the tip image.
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_right_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 210f);
			ImageLoader.getInstance().displayImage("drawable://2130838076", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}else if (gt == GuideType.feeds_image) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 190f);
			ImageLoader.getInstance().displayImage("drawable://2130838077", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}else if (gt == GuideType.feeds_back_button) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 160f);
			ImageLoader.getInstance().displayImage("drawable://2130838072", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}else if (gt == GuideType.feeds_relay_button) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_right_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 210f);
			ImageLoader.getInstance().displayImage("drawable://2130838078", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}
		else if (gt == GuideType.feeds_gift_button) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_right_down, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 190f);
			ImageLoader.getInstance().displayImage("drawable://2130838075", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838171", iv);
		}
		else if (gt == GuideType.profile_money) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_right_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 180f);
			ImageLoader.getInstance().displayImage("drawable://2130838081", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}
		else if (gt == GuideType.start_create) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_down, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 173f);
			ImageLoader.getInstance().displayImage("drawable://2130838073", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838171", iv);
		}else if (gt == GuideType.profile_game) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 200f);
			ImageLoader.getInstance().displayImage("drawable://2130838079", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}
		else if (gt == GuideType.profile_gameinfo) {
			view = LayoutInflater.from(act).inflate(R.layout.info_gravity_left_up, null);
			ImageView iv = (ImageView)view.findViewById(R.id.id_iv_tip);
			iv.getLayoutParams().height = DisplayUtils.dip2px(act, 50f);
			iv.getLayoutParams().width = DisplayUtils.dip2px(act, 200f);
			ImageLoader.getInstance().displayImage("drawable://2130838080", iv);
			//箭头
			iv = (ImageView)view.findViewById(R.id.id_iv_arrow);
			ImageLoader.getInstance().displayImage("drawable://2130838172", iv);
		}
		// Null here means the caller creates no ItemLoader, but the caller has already cleared and
		// persisted its flag.
		return view;
	}

	/**
	 * 显示指定类型的引导，每种引导只显示一次
	 * @param anchor  引导指向的View
	 */
	public ItemLoader showTip(GuideType gt, Activity act, View anchor){
		// Returns null when this instance has already offered the guide, when the stored flag says
		// it was shown, or when the type has no tip view; otherwise it returns the loader produced
		// by addTip or setLoaderListener.
		ItemLoader loader = null;
		switch (gt) {
			case start_discovery:
				loader = showStartDiscovery(act, anchor);
				break;
			case start_mine:
				loader = showStartMine(act, anchor);
				break;
			case discovery_force:
				loader = showDiscoveryForce(act, anchor);
				break;
			case discovery_xdicons:
				loader = showDiscoveryXdIcons(act, anchor);
				break;
			case discovery_xdbeauty:
				loader = showDiscoveryXdBeauty(act, anchor);
				break;
			case discovery_xdbeauty_item:
				loader = showDiscoveryXdBeautyItem(act, anchor);
				break;
			case feeds_hot_button:
				loader = showFeedsHotButton(act, anchor);
				break;
			case feeds_back_button:
				loader = showFeedsBackButton(act, anchor);
				break;
			case feeds_image:
				loader = showFeedsImage(act, anchor);
				break;
			case feeds_relay_button:
				loader = showFeedsRelayButton(act, anchor);
				break;
			case feeds_gift_button:
				loader = showFeedsGiftButton(act, anchor);
				break;
			case profile_money:
				loader = showProfileMoney(act, anchor);
				break;
			case start_create:
				loader = showStartCreate(act, anchor);
				break;
			case profile_game:
				loader = showProfileGame(act, anchor);
				break;
			case profile_gameinfo:
				loader = showProfileGameInfo(act, anchor);
				break;
			default:
				break;
		}
		// The default case is never taken for a non-null type, since every constant has a case; a
		// null gt throws when the switch reads it.
		return loader;
	}

	public ItemLoader showTipAt(GuideType gt, Activity act, int anchor_id) {
		// Activity.findViewById returns null when no view with that id is in the current
		// hierarchy, and that null is passed on as the anchor; the lookup runs even when the guide
		// is no longer due.
		return this.showTip(gt, act, act.findViewById(anchor_id));
	}

	/**
	 * sns
	 */
	private ItemLoader showStartDiscovery(Activity act, View anchor){
		ItemLoader loader = null;
		// The flag is cleared and persisted before the view is built, so if building the tip
		// fails, the guide still counts as shown and is not retried.
		if (startDiscovery) {
			startDiscovery = false;
			markShown(GuideType.start_discovery);
			View view = inflateTipView(act, GuideType.start_discovery);
			if (view != null) {
				// The tag string given to ItemLoader matches the enum constant name in every show
				// method; addTip returns the loader, which lets the result be assigned directly.
				loader = new ItemLoader(act, "start_discovery").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.left;
						// The tip is aligned with the anchor's left edge, and bottomMargin adds
						// actionY, the anchor height and a 20 dp gap. For example, with actionY
						// 600, anchor height 120 and 20 dp converting to 40 px, bottomMargin is
						// 760.
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showStartCreate(Activity act, View anchor){
		// start_create follows the start_discovery path and margin formula exactly, differing only
		// in its layout width of 173 dp and its tip image.
		ItemLoader loader = null;
		if (startCreate) {
			startCreate = false;
			markShown(GuideType.start_create);
			View view = inflateTipView(act, GuideType.start_create);
			if (view != null) {
				loader = new ItemLoader(act, "start_create").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
								  RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.left;
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	/**
	 * mine
	 */
	private ItemLoader showStartMine(Activity act, View anchor){
		ItemLoader loader = null;
		if (startMine) {
			startMine = false;
			markShown(GuideType.start_mine);
			View view = inflateTipView(act, GuideType.start_mine);
			if (view != null) {
				// Unlike the left-aligned start guides, this tip is placed by its right margin,
				// for use with the right_down layout.
				loader = new ItemLoader(act, "start_mine").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.rightMargin = actionX + anchorRect.width()/2f;
						// rightMargin is actionX plus half the anchor width. For example, actionX
						// 30 and width 100 give 80, putting the tip's right edge at the anchor's
						// horizontal centre measured from actionX.
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	/**
	 * discovery
	 */

	private ItemLoader showDiscoveryForce(Activity act, View anchor){
		ItemLoader loader = null;
		// inflateTipView has no view for discovery_force, so this method only clears and persists
		// the flag and returns null; the callback below is never created.
		if (discoveryForce) {
			discoveryForce = false;
			markShown(GuideType.discovery_force);
			View view = inflateTipView(act, GuideType.discovery_force);
			if (view != null) {
				loader = new ItemLoader(act, "discovery_force").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.right - anchorRect.width()/2f;
						// leftMargin is the anchor's horizontal centre, right minus half the
						// width. For example, left 100 and right 300 give 200; topMargin puts the
						// tip 20 dp below the anchor's bottom.
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showDiscoveryXdIcons(Activity act, View anchor){
		ItemLoader loader = null;
		// As with discovery_force, no tip view exists for this type, so a call consumes the flag
		// and returns null.
		if (discoveryXdIcons) {
			discoveryXdIcons = false;
			markShown(GuideType.discovery_xdicons);
			View view = inflateTipView(act, GuideType.discovery_xdicons);
			if (view != null) {
				loader = new ItemLoader(act, "discovery_xdicons").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.right - anchorRect.width()/2f;
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showDiscoveryXdBeauty(Activity act, View anchor){
		ItemLoader loader = null;
		// Also consumes its flag and returns null, because inflateTipView builds nothing for
		// discovery_xdbeauty.
		if (discoveryXdBeauty) {
			discoveryXdBeauty = false;
			markShown(GuideType.discovery_xdbeauty);
			View view = inflateTipView(act, GuideType.discovery_xdbeauty);
			if (view != null) {
				loader = new ItemLoader(act, "discovery_xdbeauty").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.right - anchorRect.width()/2f;
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}


	/**
	 * The anchor is final so that the click listener created below can reach it.
	 */
	private ItemLoader showDiscoveryXdBeautyItem(Activity act, final View anchor){
		ItemLoader loader = null;
		if (discoveryXdBeautyItem) {
			discoveryXdBeautyItem = false;
			markShown(GuideType.discovery_xdbeauty_item);
			View view = inflateTipView(act, GuideType.discovery_xdbeauty_item);
			if (view != null) {
				loader = new ItemLoader(act, "discovery_xdbeauty_item").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.right - anchorRect.width()/2f;
						// The tip sits above the anchor's centre: leftMargin is the centre x and
						// bottomMargin is actionY + anchor height + 20 dp, the same vertical rule
						// as the start guides.
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				}).setLoaderListener(new ItemLoader.LoaderListener() {
					@Override
					public void onClick() {
						// A tap on the guide is forwarded as a click on the anchor; performClick
						// runs the anchor's own OnClickListener, so the user reaches the item the
						// tip points to.
						anchor.performClick();
					}
				});
			}
		}
		return loader;
	}

	/**
	 * feeds
	 */
	private ItemLoader showFeedsHotButton(Activity act, View anchor){
		ItemLoader loader = null;
		if (feedsHotButton) {
			feedsHotButton = false;
			markShown(GuideType.feeds_hot_button);
			View view = inflateTipView(act, GuideType.feeds_hot_button);
			if (view != null) {
				loader = new ItemLoader(act, "feeds_hot_button").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.rightMargin = actionX;
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showFeedsRelayButton(Activity act, View anchor){
		ItemLoader loader = null;
		if (feedsRelayButton) {
			feedsRelayButton = false;
			markShown(GuideType.feeds_relay_button);
			View view = inflateTipView(act, GuideType.feeds_relay_button);
			if (view != null) {
				loader = new ItemLoader(act, "feeds_relay_button").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.rightMargin = actionX;
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showFeedsBackButton(Activity act, View anchor){
		ItemLoader loader = null;
		if (feedsBackButton) {
			feedsBackButton = false;
			markShown(GuideType.feeds_back_button);
			View view = inflateTipView(act, GuideType.feeds_back_button);
			if (view != null) {
				loader = new ItemLoader(act, "feeds_back_button").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.right - anchorRect.width()/2f;
						// feeds_back_button is centred horizontally on the anchor, with the same
						// centre rule as the discovery guides, but it is placed below the anchor
						// with topMargin.
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showFeedsImage(Activity act, View anchor){
		ItemLoader loader = null;
		if (feedsImage) {
			feedsImage = false;
			markShown(GuideType.feeds_image);
			View view = inflateTipView(act, GuideType.feeds_image);
			if (view != null) {
				loader = new ItemLoader(act, "feeds_image").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.left + anchorRect.width()/4f;
						// leftMargin starts a quarter of the way into the anchor. For example,
						// left 0 and width 400 give 100, and topMargin is the anchor bottom plus
						// 20 dp.
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showFeedsGiftButton(Activity act, View anchor){
		ItemLoader loader = null;
		if (feedsGiftButton) {
			feedsGiftButton = false;
			markShown(GuideType.feeds_gift_button);
			View view = inflateTipView(act, GuideType.feeds_gift_button);
			if (view != null) {
				loader = new ItemLoader(act, "feeds_gift_button").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.rightMargin = actionX + anchorRect.width()/2f;
						// This is the same right and bottom rule as start_mine, which fits the
						// right_down layout both types use.
						top_padding_offset.bottomMargin = actionY+ anchorRect.height() + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	/**
	 * profile
	 */

	private ItemLoader showProfileMoney(Activity act, View anchor){
		ItemLoader loader = null;
		if (profileMoney) {
			profileMoney = false;
			markShown(GuideType.profile_money);
			View view = inflateTipView(act, GuideType.profile_money);
			if (view != null) {
				loader = new ItemLoader(act, "profile_money").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.rightMargin = actionX;
						// profile_money uses the feeds_hot_button rule: right margin actionX and
						// top margin 20 dp below the anchor.
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showProfileGame(Activity act, View anchor){
		ItemLoader loader = null;
		if (profileGame) {
			profileGame = false;
			markShown(GuideType.profile_game);
			View view = inflateTipView(act, GuideType.profile_game);
			if (view != null) {
				loader = new ItemLoader(act, "profile_game").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.left + anchorRect.width()/4f;
						// profile_game and profile_gameinfo share the quarter-width left rule, the
						// layout and the 200 dp width, differing only in their tip images.
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}

	private ItemLoader showProfileGameInfo(Activity act, View anchor){
		ItemLoader loader = null;
		if (profileGameInfo) {
			profileGameInfo = false;
			markShown(GuideType.profile_gameinfo);
			View view = inflateTipView(act, GuideType.profile_gameinfo);
			if (view != null) {
				loader = new ItemLoader(act, "profile_gameinfo").addTip(anchor, view, new ItemLoader.PositionCallback() {
					@Override
					public void getPosition(float actionX, float actionY,
							RectF anchorRect, ItemLoader.MarginInfo top_padding_offset) {
						//相对于anchor
						top_padding_offset.leftMargin = anchorRect.left + anchorRect.width()/4f;
						top_padding_offset.topMargin = anchorRect.bottom + DisplayUtils.dip2px(context, 20f);
					}
				});
			}
		}
		return loader;
	}
}
