/*
 * Fills a fan-ranking list. Position 0 shows the fans_rank_bg heading layout, and every later
 * position shows a ranklist_item row numbered from rankIndex and its position. The rank number is
 * the only value this adapter binds.
 */
package com.fenvotro.discovery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;

import java.util.List;

public class RankListAdapter extends BaseAdapter
{
	private List<FanRankItem> rankItems; 
	/**
	 * The number shown for the first item row (position 1). Each following row shows one more, so
	 * numbers follow position; e.g. the first three item rows show "4.", "5.",
	 * "6.".
	 */
	public int rankIndex=4; 
	Context context;
	public RankListAdapter(Context context,List<FanRankItem> rankItems)
	{
		this.rankItems = rankItems;
		this.context = context; 
	}
	
	@Override
	public int getCount() 
	{
		// A null list yields zero rows instead of throwing.
		return this.rankItems == null ? 0 : this.rankItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.rankItems.get(position);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public class RankSpacer
	{		
	}
	
	public class RankViewHolder{
		TextView rankNumText;
		ImageView rankIconView;
		TextView rankNameText;
		TextView rankScoreText;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position==0?1:0;
	}
	
	@Override
	public int getViewTypeCount() {
		
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		final  FanRankItem item = (FanRankItem)getItem(position);
		RankViewHolder hold;
		// The type picks both the layout and whether the number is set. Two view types keep
		// recycling per kind, so a recycled type-0 view always carries a RankViewHolder tag.
		int type=getItemViewType(position);
		
		if (convertView == null) 
		{
			Log.d("MyBaseAdapter","新建convertView,position="+position+"type:"+type);
			
			if (type==1)
			{
				convertView=LayoutInflater.from(context).inflate(R.layout.fans_rank_bg, null);			
			}
			else
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.ranklist_item, null);
				
		        hold = new RankViewHolder();
		        hold.rankNumText=(TextView)convertView.findViewById(R.id.rank_num);        
		        hold.rankNumText.setText(Integer.toString(rankIndex+position-1)+".");       
		        
				 convertView.setTag(hold);
				
			}
		} 
		else 
		{
			Log.d("MyBaseAdapter","旧的convertView,position="+position+"type:"+type);
			// A recycled heading row has no tag, so hold is null here; that is harmless because
			// hold is used only when type is 0.
			hold = (RankViewHolder)convertView.getTag();
			// A recycled item row shows the number for its position.
			if (type==0)
			{
				hold.rankNumText=(TextView)convertView.findViewById(R.id.rank_num); 
				hold.rankNumText.setText(Integer.toString(rankIndex+position-1)+".");
			}
		}
		if (type==0)
		{
			// Item rows get an empty listener, which makes them clickable without any action.
			convertView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
					}
				});
		}
		return convertView;
	}
}
