/*
 * A discovery section whose items are rows of buttons.
 */
package com.fenvotro.common;

import java.util.ArrayList;

public class ButtonsModel extends BaseList {
    public ArrayList<ButtonItem> items = new ArrayList<ButtonItem>();
}
