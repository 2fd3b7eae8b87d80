/*
 * Keeps every follow entry in arrival order in items and, alongside it, only the content-type
 * entries in contentItems; clear resets both lists and position together.
 */
package com.fenvotro.discovery;

import java.util.ArrayList;

public class FollowItemList {
    public enum FollowItemType {
        followitem_type_title,
        followitem_type_content,
    }
    public ArrayList<FollowItemInfo> items = new ArrayList<FollowItemInfo>();
    public ArrayList<FollowItemInfo> contentItems = new ArrayList<FollowItemInfo>();
    public int position = 0;

    public void clear(){
        items.clear();
        contentItems.clear();
        position = 0;
    }
    public void addItem(FollowItemInfo info)
    {
        items.add(info);
        // 如果是文章item添加到contentItems 集合中
        if (info.type == FollowItemType.followitem_type_content)
        {
            contentItems.add(info);
        }
    }
    public FollowItemType getItemType(int index)
    {
        // An index past the end of items reports the title type instead of throwing.
        return index < items.size() ? items.get(index).type : FollowItemType.followitem_type_title;
    }
}
