/*
 * Data for one feed entry: its kind, ids, owner and text, plus the id and text of a relayed entry.
 */
package com.fenvotro.discovery;

public class FeedsItem 
{
	public static enum FeedsItemType
	{
		feedsItemType_feedsinfo_detail,//信息详情
		feedsItemType_feeds_follow//动态活动详情
	};
	
	public FeedsItemType type=FeedsItemType.feedsItemType_feedsinfo_detail;
	public long feedsId=-1;
	public long ownerId=-1;
	public String content="";
	
	public long relayId=-1;
	public String relayContent="";
}
