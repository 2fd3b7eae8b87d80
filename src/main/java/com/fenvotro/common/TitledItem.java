package com.fenvotro.common;

/**
 * A jump target with a title and url; viewType defaults to 1.
 */
public class TitledItem extends JumpClickListener {
    public String title = null;
    public String url = null;
    public int viewType = 1;
}
