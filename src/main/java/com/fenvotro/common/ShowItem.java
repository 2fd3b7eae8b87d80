package com.fenvotro.common;

/**
 * A photo post of the "shows" section with its counts; a tap follows jumpUri.
 */
public class ShowItem extends JumpClickListener {
    public long id = 0;
    public String imageUrl = null;
    public String content = null;
    public int praiseCount = 0;
    public int followCount = 0;
    public int imageWidth = 0;
    public int imageHeight = 0;
}
