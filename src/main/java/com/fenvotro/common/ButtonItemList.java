/*
 * Adds a list of ButtonItem2 entries to BaseList.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class ButtonItemList extends BaseList {
    public ArrayList<ButtonItem2> items = new ArrayList<ButtonItem2>();
}
