/*
 * Inflates the gift popup layout and wires its list to a GiftAdapter built from giftGroups.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rendafen.yuezan.R;

import java.util.ArrayList;

public class GiftPopupView {

    private ListView giftListView = null;
    public View rootView = null;

    private Activity activity = null;
    private GiftAdapter adapter = null;

    public ArrayList<GiftGroup> giftGroups = null;

    /**
     * giftGroups must be set before this call, since setGroups and the log both read its size.
     */
    public void createView(Activity activity) {
        this.activity = activity;
        rootView = View.inflate(this.activity, R.layout.gift_layout, null);
        giftListView = (ListView) rootView.findViewById(R.id.gift_list);
        adapter = new GiftAdapter(activity);
        adapter.setGroups(giftGroups);

        // The adapter's update callbacks read listView, so it is attached here.
        adapter.listView = giftListView;

        Log.i("dialog_debug", "mGiftInfos1 size:" + giftGroups.size());
        giftListView.setAdapter(adapter);
    }

}
