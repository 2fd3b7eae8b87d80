/*
 * A discovery section of pictures that scroll sideways.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class RollsModel extends BaseList {
    public ArrayList<RollItem> items = new ArrayList<RollItem>();
}
