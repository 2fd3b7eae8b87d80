/*
 * A discovery section of photo posts, shown two per row.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class ShowsModel extends BaseList {
    public ArrayList<ShowItem> items = new ArrayList<ShowItem>();
}
