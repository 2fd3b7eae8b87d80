/*
 * Feeds a fragment pager from a JSON array of channels. loadChannels parses each entry's id, name
 * and mode, then builds one NewsListFragment per channel in the same order, configured with those
 * values. getItem, getCount and getPageTitle index the fragment and channel lists by page
 * position. selectPage tells every page whether it is the selected one. A parse that fails with
 * JSONException keeps the previous channels and fragments.
 */
package com.fenvotro.yuezan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
	private List<Channel> channels = null;
	private ArrayList<PageFragment> fragments;
	
    public class Channel {
		public int id;
		public String name;
		public int mode;
	}

	@Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).name;
    }
	
	public ChannelPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns true only when every entry parsed. For example, [{"id":3,"name":"a","mode":"2"}]
	 * gives one channel with mode 2, because mode is read as a string and then converted. A
	 * non-numeric mode throws NumberFormatException, and an entry that is not an object throws
	 * ClassCastException; neither is caught here.
	 */
	public boolean loadChannels(String channelJson) {
		boolean success = false;
    
        // Channels are parsed into a new list and replace channels only after a full parse,
        // so channels and fragments keep matching sets.
        List<Channel> parsed = new ArrayList<Channel>();
        try {     
            JSONArray jsonarray = new JSONArray(channelJson);
            
            for(int i = 0; i < jsonarray.length(); ++i) {
            	JSONObject jobj = (JSONObject)jsonarray.get(i);
            	Channel c = new Channel();
            	c.id = jobj.getInt("id");
            	c.name = jobj.getString("name");
            	c.mode = Integer.parseInt(jobj.getString("mode"));
            	Log.i("NewsChannelAdapter", "channel: id:" + c.id + " name:" + c.name);
            	parsed.add(c);
            }
            channels = parsed;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(success) {
        	// Fragments are rebuilt from scratch on every successful load, so fragments from an
        	// earlier load are dropped.
        	this.fragments = null;
        	fragments = new ArrayList<PageFragment>();
        	for(int i = 0; i < channels.size(); ++i) {
        		NewsListFragment fragment = new NewsListFragment();
        		Channel c = channels.get(i);
        		fragment.configure(c.name, c.id, c.mode);
        		
        		fragments.add(fragment);
        	}
        }
        return success;
	}
	
	@Override
    public Fragment getItem(int position) {
        if(fragments != null) {
            return (PageFragment) fragments.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // The count is only available after a successful loadChannels, because fragments is null
        // until then.
        return this.fragments.size();
    }
    
    /**
     * Only the page at index selected gets setPageActive(true). An index outside the list
     * deactivates every page.
     */
    public void selectPage(int selected) {
    	if(fragments != null) {
            for(int i = 0; i < fragments.size(); ++i) {
                PageFragment f = (PageFragment)fragments.get(i);
                if(selected == i) {
                    f.setPageActive(true);
                }
                else {
                	f.setPageActive(false);
                }
            }
        }
    }
}
