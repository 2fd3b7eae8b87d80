/*
 * Describes one button with an id, name, text, image URL and type, and as a JumpClickListener
 * opens its jumpUri when clicked.
 */
package com.fenvotro.common;

public class ButtonItem2 extends JumpClickListener {

    public enum ButtonItemType {
        ButtonItemType_image_webview,
    }

    public long itemId = 0;
    public String name = null;
    public String text = "";
    public String imageUrl = null;

    public ButtonItemType itemType = ButtonItemType.ButtonItemType_image_webview;

}
