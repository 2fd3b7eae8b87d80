/*
 * Bundles gift groups with a title, a popup view and a version number.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class GiftListData {
    public ArrayList<GiftGroup> groups = new ArrayList<GiftGroup>();
    public String title = null;
    public GiftPopupView dialogView = null;
    public int version = 0;
}
