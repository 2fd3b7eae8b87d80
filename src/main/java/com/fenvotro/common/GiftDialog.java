/*
 * Shows a gift list dialog. onCreate puts up a placeholder text and requests the server's gift
 * list URL; OnNativeHttpRequestCompleted parses the answer into GiftListData, builds a
 * GiftPopupView from its groups and swaps it in as the content. setActivity must be called before
 * the dialog is shown, because the placeholder, each group's TaskInfo and the popup view are all
 * built on that activity. A parse failure goes through OnNativeHttpRequestError, which only
 * changes the placeholder text.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.rendafen.yuezan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gifts that give praise: the server's gift groups, shown by GiftPopupView, whose slots count
 * down and are claimed through ScoreManager.
 */
public class GiftDialog extends Dialog implements YzCommonEvent {

    private Activity activity = null;
    private TextView status = null;
    private final GiftListData data = new GiftListData();

    public GiftDialog(Context context) {
        super(context, R.style.newssharedialogtheme);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(activity);
        status.setText("正在获取");
        status.setBackgroundResource(R.color.white);
        setContentView(status);
        ApiUrls urls = AppManager.getInstance().getApiUrls();
        YzCommonNative.getCommon().httpGetRequest(urls.getUrl(urls.giftListPath), this);
    }

    @Override
    public void OnNativeHttpRequestCompleted(long requestId, String body) {
        // The body must hold an optional "title" and a required "groups" array. Each group object
        // has an int "type" and a "gifts" array whose objects carry "name", "image", "score" and
        // "remain". A missing required field throws JSONException.
        try {
            JSONObject json = new JSONObject(body);
            data.title = json.optString("title", null);
            JSONArray groups = json.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                GiftGroup group = new GiftGroup();
                group.groupType = g.getInt("type");
                // Each group gets its own TaskInfo, bound to the activity.
                group.taskInfo = new TaskInfo(activity);
                JSONArray gifts = g.getJSONArray("gifts");
                for (int j = 0; j < gifts.length(); j++) {
                    JSONObject it = gifts.getJSONObject(j);
                    GiftItemInfo gift = new GiftItemInfo();
                    gift.name = it.getString("name");
                    gift.imageUrl = it.getString("image");
                    gift.scoreRequired = it.getInt("score");
                    gift.remainingTime = it.getInt("remain");
                    group.gifts.add(gift);
                }
                data.groups.add(group);
            }
        } catch (JSONException e) {
            // Parse failures reuse the request error path, so the user sees the same failure text.
            OnNativeHttpRequestError(requestId, 0, null);
            return;
        }
        // The popup is built only after the whole body has parsed, and it replaces the placeholder
        // as the content.
        data.dialogView = new GiftPopupView();
        data.dialogView.giftGroups = data.groups;
        data.dialogView.createView(activity);
        setTitle(data.title);
        setContentView(data.dialogView.rootView);
    }

    @Override
    public void OnNativeHttpRequestError(long requestId, int errorCode, String errorText) {
        status.setText("获取礼物失败");
    }

    @Override
    public void OnNativeDownError(long taskId, int errorCode) {
    }

    @Override
    public void OnNativeDownCompleted(long taskId) {
    }
}
