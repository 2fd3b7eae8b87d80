/*
 * Extends BaseList with a public, initially empty list of focus items.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class FocusItemList extends BaseList {
    public ArrayList<FocusViewItemInfo> items = new ArrayList<FocusViewItemInfo>();
}
