package com.fenvotro.common;

/**
 * A jump target with a title, a link text and url; viewType defaults to 1.
 */
public class TitledItem extends JumpClickListener {
    public String title = null;
    public String linkText = null;
    public String url = null;
    public int viewType = 1;
}
