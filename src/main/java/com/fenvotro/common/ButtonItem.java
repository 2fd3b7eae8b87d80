package com.fenvotro.common;

/**
 * A row of the "buttons" section: picture, title and a short introduction; a tap follows jumpUri.
 */
public class ButtonItem extends JumpClickListener {
    public String title = null;
    public String imageUrl = null;
    public String intro = null;
}
