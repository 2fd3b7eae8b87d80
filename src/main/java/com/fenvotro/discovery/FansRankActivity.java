/*
 * Shows a fan ranking in an XListView backed by RankListAdapter over a fixed in-memory list of
 * eight FanRankItem entries. onCreate must call loadRankItems before building the adapter, because
 * rankItems is null until then. Pull-to-load-more is disabled, and the refresh and load-more
 * callbacks only log.
 */
package com.fenvotro.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListAdapter;

import com.rendafen.yuezan.R;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class FansRankActivity extends Activity implements XListView.IXListViewListener {

    ListAdapter adapter = null;
    XListView listView = null;

    List<FanRankItem> rankItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_fans_rank);
        listView = (XListView) findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
        loadRankItems();
        adapter = new RankListAdapter(this, rankItems);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
    }

    /**
     * Replaces rankItems with a new list on each call; the last argument of the items runs 1 to 7,
     * with 5 appearing twice.
     */
    public void loadRankItems() {
        rankItems = new ArrayList<FanRankItem>();
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 1));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 2));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 3));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 4));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 5));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 5));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 6));
        rankItems.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 7));
    }

    /**
     * Logs only; the list is not reloaded.
     */
    @Override
    public void onRefresh() {
        Log.d("HotTopicActivity", "刷新了");
    }

    @Override
    public void onLoadMore() {
        Log.d("HotTopicActivity", "我点击了加载更多");
    }
}
