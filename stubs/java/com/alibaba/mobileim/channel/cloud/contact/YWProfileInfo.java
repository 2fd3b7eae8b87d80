/*
 * Stand-in for the IM kit's YWProfileInfo (Alibaba IM SDK, not served): a contact's nick and icon.
 */
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
	public String userId;
	public String nick;
	public String icon;
	public String appkey;
}
