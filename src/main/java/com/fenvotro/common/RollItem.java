package com.fenvotro.common;

/**
 * A picture of the "rolls" section, with its title and caption; a tap follows jumpUri.
 */
public class RollItem extends JumpClickListener {
    public String title = null;
    public String imageUrl = null;
    public String caption = null;
}
