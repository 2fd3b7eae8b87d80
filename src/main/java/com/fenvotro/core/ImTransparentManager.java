/*
 * Sends the current user's notices to another user as custom IM messages marked transparent: a
 * like, a follow, a follow with targets, a hello and a focus change. init takes the IM core and
 * conversation creator from the kit that ImManager made, and ImManager calls it after a successful
 * login. Each post method opens or reuses the conversation with targetId, writes a JSON object
 * whose "type" field names the notice, attaches the same push text and sends it, logging the
 * outcome. The sender's id, name and head image are read from UserDbHelper at the moment of
 * sending.
 */
package com.fenvotro.core;

import android.util.Log;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ImTransparentManager {
	/**
	 * Set only by init; every post method calls it straight away, so each relies on init having
	 * run.
	 */
	private YWConversationCreater conversationCreater = null;
	/**
	 * Null before init finds a kit.
	 */
	public YWIMCore imCore = null;
	
	public void init(){
		// With no kit yet, init leaves both fields as they were.
		if(AppManager.getInstance().getImManager().imKit != null){
			imCore = AppManager.getInstance().getImManager().imKit.getIMCore();
			conversationCreater = imCore.getConversationService().getConversationCreater();
		}
	}

	/**
	 * Example: with runId "42" and count 3, this builds {"type":"great","from":own
	 * id,"feedsid":"42","count":3,"img":own head image,"name":own
	 * name,"feedsimg":userHeadImage,"feedscontent":userName}.
	 */
	public void postGreat(String targetId, String runId, int count, String userHeadImage, String userName) {
		Log.i("XddImTransparentManager", "post great:targetid:" + targetId + " feedsid:" + runId + " greatCount:" + count);
		// A null conversation ends the method with nothing sent and no failure logged.
		YWConversation conversation = conversationCreater.createConversationIfNotExist(targetId);
		if(conversation != null){
			YWCustomMessageBody messageBody=new YWCustomMessageBody();
			// Flag 1 marks the custom body as transparent; every post method sets the same value.
			messageBody.setTransparentFlag(1);
			// Android's JSONObject removes a key whose value is null, so a missing name, image or
			// id leaves that field out instead of sending null.
			JSONObject sentStr = new JSONObject();
			try {
				sentStr.put("type", "great");
				sentStr.put("from",AppManager.getInstance().getUserDbHelper().userId);
				sentStr.put("feedsid", runId);
				// count goes in as a JSON number, not as a string.
				sentStr.put("count", count);
				sentStr.put("img", AppManager.getInstance().getUserDbHelper().userHeadImgUrl);
				sentStr.put("name", AppManager.getInstance().getUserDbHelper().userName);
				sentStr.put("feedsimg", userHeadImage);
				// The argument named userName fills "feedscontent", while the user's own profile
				// name fills "name".
				sentStr.put("feedscontent", userName);
				messageBody.setContent(sentStr.toString());
				YWMessage message= YWMessageChannel.createCustomMessage(messageBody);
				// Every post method attaches this same push info, so the push text does not tell
				// the notice types apart.
				message.setPushInfo(new YWPushInfo(0, "约赞", "defult", "您收到一条消息"));
				// The callback only logs the result; nothing is retried.
				conversation.getMessageSender().sendMessage(
						message, 120, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								Log.i("XddImTransparentManager", "post great success");
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								Log.i("XddImTransparentManager", "post great feiled:" + info);
							}
						});
			} catch (JSONException e) {
				// A JSONException skips the send entirely, because setContent and sendMessage sit
				// inside the try.
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Sends a "follow" notice carrying followStr under "follow", together with runId and the two
	 * feed arguments.
	 */
	public void postFollow(String targetId, String runId, String followStr, String userHeadImage, String userName) {
		Log.i("XddImTransparentManager", "post follow:targetid:" + targetId + " feedsid:" + runId + " followString:" + followStr);
		YWConversation conversation = conversationCreater.createConversationIfNotExist(targetId);
		if(conversation != null){
			YWCustomMessageBody messageBody=new YWCustomMessageBody();
			messageBody.setTransparentFlag(1);
			JSONObject sentStr = new JSONObject();
			try {
				sentStr.put("type", "follow");
				sentStr.put("feedsid", runId);
				sentStr.put("follow", followStr);
				sentStr.put("img", AppManager.getInstance().getUserDbHelper().userHeadImgUrl);
				sentStr.put("name", AppManager.getInstance().getUserDbHelper().userName);
				sentStr.put("from",AppManager.getInstance().getUserDbHelper().userId);
				sentStr.put("feedsimg", userHeadImage);
				sentStr.put("feedscontent", userName);
				messageBody.setContent(sentStr.toString());
				YWMessage message= YWMessageChannel.createCustomMessage(messageBody);
				message.setPushInfo(new YWPushInfo(0, "约赞", "defult", "您收到一条消息"));
				conversation.getMessageSender().sendMessage(
						message, 120, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								Log.i("XddImTransparentManager", "post follow success");
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								Log.i("XddImTransparentManager", "post follow feiled:" + info);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Differs from postFollow only by the extra "followto" field holding follwwUsersString. Both
	 * send type "follow", so a receiver can tell them apart only by that key.
	 */
	public void postFollowTo(String targetId, String runId, String followStr, String userHeadImage, String userName, String follwwUsersString) {
		Log.i("XddImTransparentManager", "post follow:targetid:" + targetId + " feedsid:" + runId + " followString:" + followStr);
		YWConversation conversation = conversationCreater.createConversationIfNotExist(targetId);
		if(conversation != null){
			YWCustomMessageBody messageBody=new YWCustomMessageBody();
			messageBody.setTransparentFlag(1);
			JSONObject sentStr = new JSONObject();
			try {
				sentStr.put("type", "follow");
				sentStr.put("feedsid", runId);
				sentStr.put("follow", followStr);
				sentStr.put("img", AppManager.getInstance().getUserDbHelper().userHeadImgUrl);
				sentStr.put("name", AppManager.getInstance().getUserDbHelper().userName);
				sentStr.put("from",AppManager.getInstance().getUserDbHelper().userId);
				sentStr.put("feedsimg", userHeadImage);
				sentStr.put("feedscontent", userName);
				sentStr.put("followto", follwwUsersString);
				messageBody.setContent(sentStr.toString());
				YWMessage message= YWMessageChannel.createCustomMessage(messageBody);
				message.setPushInfo(new YWPushInfo(0, "约赞", "defult", "您收到一条消息"));
				conversation.getMessageSender().sendMessage(
						message, 120, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								Log.i("XddImTransparentManager", "post follow success");
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								Log.i("XddImTransparentManager", "post follow feiled:" + info);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Sends a "hello" notice with the text under "info" plus the sender's id, name and image; it
	 * has no feed fields.
	 */
	public void postHello(String targetId, String hello) {
		Log.i("XddImTransparentManager", "post hello:targetid:" + targetId + " hello:" + hello);
		YWConversation conversation = conversationCreater.createConversationIfNotExist(targetId);
		if(conversation != null){
			YWCustomMessageBody messageBody=new YWCustomMessageBody();
			messageBody.setTransparentFlag(1);
			JSONObject sentStr = new JSONObject();
			try {
				sentStr.put("type", "hello");
				sentStr.put("info", hello);
				sentStr.put("img", AppManager.getInstance().getUserDbHelper().userHeadImgUrl);
				sentStr.put("name", AppManager.getInstance().getUserDbHelper().userName);
				sentStr.put("from",AppManager.getInstance().getUserDbHelper().userId);
				messageBody.setContent(sentStr.toString());
				YWMessage message= YWMessageChannel.createCustomMessage(messageBody);
				message.setPushInfo(new YWPushInfo(0, "约赞", "defult", "您收到一条消息"));
				conversation.getMessageSender().sendMessage(
						message, 120, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								Log.i("XddImTransparentManager", "post hello success");
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								Log.i("XddImTransparentManager", "post hello feiled:" + info);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Sends a "focus" notice that also carries the sender's sex and birthday strings from
	 * UserDbHelper.
	 */
	public void postFocus(String targetId, boolean isFocus) {
		Log.i("XddImTransparentManager", "post focus:targetid:" + targetId + " focus:" + isFocus);
		YWConversation conversation = conversationCreater.createConversationIfNotExist(targetId);
		if(conversation != null){
			YWCustomMessageBody messageBody=new YWCustomMessageBody();
			messageBody.setTransparentFlag(1);
			JSONObject sentStr = new JSONObject();
			try {
				sentStr.put("type", "focus");
				sentStr.put("img", AppManager.getInstance().getUserDbHelper().userHeadImgUrl);
				sentStr.put("name", AppManager.getInstance().getUserDbHelper().userName);
				sentStr.put("from",AppManager.getInstance().getUserDbHelper().userId);
				
				sentStr.put("sex",AppManager.getInstance().getUserDbHelper().userSex);
				sentStr.put("birthday",AppManager.getInstance().getUserDbHelper().userBirthday);
				// focus goes in as a JSON boolean, so the receiver sees true or false rather than
				// a string.
				sentStr.put("focus", isFocus);
				messageBody.setContent(sentStr.toString());
				YWMessage message= YWMessageChannel.createCustomMessage(messageBody);
				message.setPushInfo(new YWPushInfo(0, "约赞", "defult", "您收到一条消息"));
				conversation.getMessageSender().sendMessage(
						message, 120, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								Log.i("XddImTransparentManager", "post focus success");
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								Log.i("XddImTransparentManager", "post focus feiled:" + info);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
