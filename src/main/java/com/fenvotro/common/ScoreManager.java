/*
 * Runs a claim flow over gift items in the order they were added. Only one item, the current item,
 * counts down, becomes clickable and can be claimed. A timer entry calls evict to decrement that
 * item and push its text, clickability and time to the ItemStateListener. A click posts to the
 * obtain URL. On success the item is marked claimed with -1, the group's ScoreObtainedListener
 * receives the amount, and the next item becomes current.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManager
        implements
        android.view.View.OnClickListener,
        LocationHelper.EvictionCallback,
        YzCommonEvent {
    private final String claimedText = "已经领取";
    private final String clickToClaimText = "点击领取";
    private final String upcomingText = "即将开启";
    private final String fetchingText = "正在获取";
    private Activity activity = null;

    /**
     * Set by the caller before each addItem; every added item copies both values.
     */
    public int groupType = -1;
    public ScoreObtainedListener obtainListener = null;

    private class ScoreItem {
        int groupIndex = 0;
        int itemIndex = 0;
        int remainingTime = -1;
        boolean notified = false;
        /** The group's listener and type, as set when the item was added. */
        ScoreObtainedListener obtainListener = null;
        int groupType = -1;
    }

    /**
     * Items in the order added. Indexes returned by addItem are positions in this list and stay
     * valid until clearItems.
     */
    private ArrayList<ScoreItem> scoreItems = new ArrayList<ScoreItem>();

    private ItemStateListener stateListener = null;

    /**
     * Timer entry id, -1 when none is registered.
     */
    private long registrationId = -1;
    /**
     * Index of the item now counting down or awaiting a claim. It is -1 when no added item had a
     * time of 0 or more.
     */
    private int currentIndex = -1;

    public ScoreManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Removes the timer entry, if one is still registered, when this manager is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (registrationId != -1) {
            AppManager.getInstance().getLocationHelper().removeEntry(registrationId);
            registrationId = -1;
        }
    }

    /**
     * Replaces any earlier timer entry, so at most one entry per manager is live.
     */
    public void registerListener(ItemStateListener listener) {
        // ticks evict() once per second
        if (registrationId != -1) {
            AppManager.getInstance().getLocationHelper().removeEntry(registrationId);
        }
        registrationId = AppManager.getInstance().getLocationHelper().addEntry(1000, this);
        stateListener = listener;
    }

    public void clearItems() {
        scoreItems.clear();
        currentIndex = -1;
    }

    /**
     * Returns the item's position. An item added at time 0 is marked notified, so evict never
     * re-sends its claim text; its view gets that state from getItemButtonText and
     * isItemClickable. The first item with a time of 0 or more becomes current; for example, times
     * -1, 30, 0 make index 1 current.
     */
    public int addItem(int groupIndex, int itemIndex, int remainingTime) {
        ScoreItem item = new ScoreItem();

        item.groupIndex = groupIndex;
        item.itemIndex = itemIndex;
        item.remainingTime = remainingTime;
        item.obtainListener = obtainListener;
        item.groupType = groupType;
        if (item.remainingTime == 0) {
            item.notified = true;
        }
        scoreItems.add(item);

        int returnIndex = scoreItems.size() - 1;

        Log.i("dialog_debug", "return index:" + returnIndex);
        Log.i("dialog_debug", "item.time:" + item.remainingTime);

        if (item.remainingTime >= 0) {
            if (currentIndex < 0) {
                currentIndex = returnIndex;
            }
        }

        return returnIndex;
    }

    /**
     * Only the current item at time 0 is clickable. A later item already at 0 stays unclickable
     * until currentIndex reaches it.
     */
    public boolean isItemClickable(int index) {
        ScoreItem item = scoreItems.get(index);
        boolean itemClickable = false;
        Log.i("dialog_debug", "index:" + index + " nowCountTimeIndex:" + currentIndex);
        if (item.remainingTime == 0 && currentIndex == index) {
            itemClickable = true;
        } else {
            itemClickable = false;
        }

        Log.i("dialog_debug", "index:" + index + " clickable:" + itemClickable);
        return itemClickable;
    }

    /**
     * A negative time gives claimedText and 0 gives clickToClaimText. Every positive time gives
     * upcomingText, whether the item is current or not.
     */
    public String getItemButtonText(int index) {
        ScoreItem item = scoreItems.get(index);
        String itemText = "";
        if (item.remainingTime < 0) {
            itemText = claimedText;
        } else if (item.remainingTime == 0) {
            itemText = clickToClaimText;
        } else if (index == currentIndex) {
            itemText = upcomingText;
        } else {
            itemText = upcomingText;
        }

        return itemText;
    }

    @Override
    public void onClick(View v) {
        if (currentIndex < 0 || currentIndex >= scoreItems.size()) {
            return;
        }

        final ScoreItem item = scoreItems.get(currentIndex);

        if (stateListener != null) {
            stateListener.updateItemView(
                    item.groupIndex,
                    item.itemIndex,
                    fetchingText,
                    false, item.remainingTime,
                    false);

            String url = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getObtain_id);

            YzCommonNative.getCommon().httpPostRequest(url, "[]", this, false);

        }
    }

    @Override
    public void OnNativeDownError(long downId, int error) {
    }

    @Override
    public void OnNativeDownCompleted(long downId) {
    }

    @Override
    public void OnNativeHttpRequestError(long RequestId, int nError,
                                         String strError) {
        ScoreItem item = scoreItems.get(currentIndex);
        if (stateListener != null) {
            stateListener.updateItemView(
                    item.groupIndex,
                    item.itemIndex,
                    clickToClaimText,
                    true, item.remainingTime,
                    false);
        }
    }


    @Override
    public void OnNativeHttpRequestCompleted(long RequestId, String str) {
        try {
            JSONObject jo = new JSONObject(str);
            int obtain = jo.getInt("obtain");

            Log.i("GetScoreManager", "obtain:" + obtain);

            ScoreItem item = scoreItems.get(currentIndex);
            item.remainingTime = -1;
            if (stateListener != null) {
                stateListener.updateItemView(
                        item.groupIndex,
                        item.itemIndex,
                        claimedText,
                        false, item.remainingTime,
                        false);
            }

            if (item.obtainListener != null) {
                item.obtainListener.onScoreObtained(item.groupType, obtain);
            }

            currentIndex++;

        } catch (JSONException e) {
            OnNativeHttpRequestError(RequestId, 0, null);
            e.printStackTrace();
        }
    }

    @Override
    public void evict() {
        if (currentIndex < 0 || currentIndex >= scoreItems.size()) {
            return;
        }
        final ScoreItem item = scoreItems.get(currentIndex);
        if (item.remainingTime == 0) {
            if (item.notified == true) return;
            if (stateListener != null) {
                item.remainingTime = 0;
                stateListener.updateItemView(
                        item.groupIndex,
                        item.itemIndex,
                        clickToClaimText,
                        true,
                        item.remainingTime,
                        false);
                item.notified = true;
            }
        } else if (item.remainingTime > 0) {
            if (stateListener != null) {
                item.remainingTime--;
                stateListener.updateItemView(
                        item.groupIndex,
                        item.itemIndex,
                        upcomingText,
                        false,
                        item.remainingTime,
                        true);
            }
        } else {
            //不显示
        }
    }

    /**
     * Implemented by GiftAdapter. groupIndex and itemIndex are the row and slot given to addItem,
     * and autoReduce is true only for countdown ticks.
     */
    public interface ItemStateListener {
        void updateItemView(int groupIndex, int itemIndex, String text, boolean clickable, int time, boolean autoReduce);
    }

    /**
     * Receives the group type stored with the claimed item and the amount read from the reply.
     */
    public interface ScoreObtainedListener {
        void onScoreObtained(int groupType, int scoreObtained);
    }

}
