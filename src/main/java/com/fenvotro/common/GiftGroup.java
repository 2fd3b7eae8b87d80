/*
 * One row's gifts, plus the listener and type reported on claims.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class GiftGroup {
    public ArrayList<GiftItemInfo> gifts = new ArrayList<GiftItemInfo>();
    public TaskInfo taskInfo = null;
    public int groupType = 0;
}
