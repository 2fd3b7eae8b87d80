package com.fenvotro.common;

import android.view.View;

import java.util.ArrayList;

/**
 * The tag of a "shows" section view: its items and the view of the first one.
 */
public class ShowsHolder {
    public ArrayList<ShowItem> items = new ArrayList<ShowItem>();
    public View firstView = null;
}
