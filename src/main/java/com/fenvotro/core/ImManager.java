/*
 * Runs the signed-in user's instant-messaging session. login builds the kit from the IM id and
 * password held in UserDbHelper, registers the push listener and the profile callback, and on
 * success starts ImTransparentManager and ImCenter. logout drops the kit, so the next login builds
 * a fresh one. The canLogin flag lets only one login run at a time and reopens after a failed
 * attempt or a logout. ConversationTab reads imKit through AppManager each time it is resumed or
 * shown, so a tab made before login fills in once the kit exists.
 */
package com.fenvotro.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.fenvotro.imdefine.ChattingUiAdvice;
import com.fenvotro.imdefine.ConversationClickHandler;
import com.fenvotro.imdefine.CustomConversationListUI;
import com.fenvotro.imdefine.NotificationAdvice;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;
import com.rendafen.yuezan.R;

public class ImManager {
	
	/**
	 * Null until login builds it, and null again after logout; Conversations and ConversationTab
	 * test it for null before use.
	 */
	public YWIMKit imKit = null;
	
	/**
	 * Guards against overlapping logins: it is false from the start of login until onError or
	 * logout sets it back to true.
	 */
	private boolean canLogin = true;
	/**
	 * True only between a successful login callback and logout.
	 */
	public boolean loggedIn = false;
	/**
	 * Set by login, so addBlackUser and removeBlackUser need login to have run first.
	 */
	private IYWContactService contactService = null;
	
	/**
	 * The profile callback builds its intents against this context, so it needs to be set before
	 * that callback runs.
	 */
	public Context context = null;

	/** The conversation tab of the main screen, which exists before the IM login makes the kit. */
	public final Conversations conversations = new Conversations();

	public class Conversations {
		public Fragment getConversationFragment() {
			return new ConversationTab();
		}

		/** Messages not read yet, 0 before the kit exists. */
		public int getUnreadCount() {
			return imKit == null ? 0 : imKit.getConversationService().getAllUnreadCount();
		}
	}

	/** Shows the kit's conversation list as soon as the kit exists. */
	public static class ConversationTab extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout frame = new FrameLayout(getActivity());
			frame.setId(R.id.conversation_container);
			return frame;
		}

		@Override
		public void onResume() {
			super.onResume();
			showList();
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if (!hidden) {
				showList();
			}
		}

		private void showList() {
			YWIMKit kit = AppManager.getInstance().getImManager().imKit;
			// Adding only while the container is still empty keeps repeated onResume and
			// onHiddenChanged calls from stacking a second list on the first.
			if (kit != null && getChildFragmentManager().findFragmentById(R.id.conversation_container) == null) {
				getChildFragmentManager().beginTransaction().add(R.id.conversation_container, kit.getConversationFragment()).commit();
			}
		}
	}
	
	/**
	 * Registers the app's classes at four kit pointcuts: conversation list look, chat look,
	 * conversation operations and notifications.
	 */
	public void bindAdvices(){
		AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, CustomConversationListUI.class);
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUiAdvice.class);
		AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, ConversationClickHandler.class);
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationAdvice.class);
	}

	public void login(){
		// The flag is cleared before the credential check, so a second call made while this one is
		// pending returns at once.
		if(canLogin){
			canLogin = false;
			if(AppManager.getInstance().getUserDbHelper().userImId != null && AppManager.getInstance().getUserDbHelper().userImPw != null){
				// An existing kit is kept, so a retry after onError reuses it; only logout clears
				// it.
				if(imKit == null){
					imKit = YWAPI.getIMKitInstance(AppManager.getInstance().getUserDbHelper().userImId, "YOUR_APP_KEY");
				}
				
				refreshP2PPushListener();
				contactService = imKit.getIMCore().getContactService();
				// Turns on the contact blacklist that addBlackUser and removeBlackUser change.
				contactService.enableBlackList();
				contactService.setContactProfileCallback(new IYWContactProfileCallback() {
					
					@Override
					public Intent onShowProfileActivity(String userID) {
						
						//点击头像时设定的跳转
						
						String id = CommonFunction.removeKeyPrefix(userID);
						// The id without its prefix is compared with the user's own userId. A
						// match opens UserActivity; any other id opens OtherUserProfileActivity,
						// with the id under "userid" in a bundle stored as the extra "bundle".
						Intent intent = null;
						if(TextUtils.equals(AppManager.getInstance().getUserDbHelper().userId, id)){
							intent = new Intent();
							intent.setClass(context, UserActivity.class);
						}
						else{
							intent = new Intent();
							intent.setClass(context, OtherUserProfileActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("userid",String.valueOf(id));
							intent.putExtra("bundle",bundle);
						}
						return intent;
					}
					
					@Override
					public IYWContact onFetchContactInfo(String userId) {
						// Returning null supplies no contact info of the app's own for userId.
						return null;
					}
				});
				IYWLoginService loginService = imKit.getLoginService();
				Log.i("XddImManager", "start im login:" + AppManager.getInstance().getUserDbHelper().userImId);
				Log.i("XddImManager", "start im login xdd id:" + AppManager.getInstance().getUserDbHelper().userId);
				loginService.login(YWLoginParam.createLoginParam(AppManager.getInstance().getUserDbHelper().userImId,  AppManager.getInstance().getUserDbHelper().userImPw), new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						Log.i("XddImManager", "im login success");
						canLogin = false;
						loggedIn = true;
						// ImTransparentManager.init reads imKit, which is set by now; both inits
						// run only after a successful login.
						AppManager.getInstance().getImTransparentManager().init();
						AppManager.getInstance().getImCenter().init();
					}

					@Override
					public void onProgress(int progress) {
						Log.i("XddImManager", "im login progress:" + progress);
					}

					@Override
					public void onError(int code, String info) {
						Log.i("XddImManager", "im login failed:" + info + " error:" + code);
						// Reopening the gate lets a later call try again.
						canLogin = true;
					}
					
				});
			}
		}
	}
	
	public void logout(){
		Log.i("XddImManager", "im logout");
		// Logs out without a callback, then drops the kit so that login builds a new one for
		// whichever IM id is stored at that time.
		imKit.getLoginService().logout(null);
		imKit = null;
		canLogin = true;
		loggedIn = false;
	}
	
	private void refreshP2PPushListener(){
		if(imKit != null){
			IYWConversationService conversationService = imKit.getConversationService();
			// Removing ImCenter before adding it keeps a single registration when login runs again
			// on the same kit.
			conversationService.removeP2PPushListener(AppManager.getInstance().getImCenter());
			conversationService.addP2PPushListener(AppManager.getInstance().getImCenter());
		}
	}
	
	public void addBlackUser(String id){
		// Adds id to the blacklist under the app key; only success is logged.
		contactService.addBlackContact(id, "YOUR_APP_KEY", new IWxCallback(){

			@Override
			public void onSuccess(Object... result) {
				Log.i("XddImManager", "addBlackUser");
			}

			@Override
			public void onError(int code, String info) {
				
			}

			@Override
			public void onProgress(int progress) {
				
			}
			
		});
	}
	
	public void removeBlackUser(String id){
		// Mirror of addBlackUser; only success is logged.
		contactService.removeBlackContact(id, "YOUR_APP_KEY", new IWxCallback(){

			@Override
			public void onSuccess(Object... result) {
				Log.i("XddImManager", "removeBlackUser");
			}

			@Override
			public void onError(int code, String info) {
				
			}

			@Override
			public void onProgress(int progress) {
				
			}
			
		});
	}

}
