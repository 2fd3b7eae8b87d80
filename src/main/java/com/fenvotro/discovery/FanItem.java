package com.fenvotro.discovery;

/**
 * A fan of the praise rank with the count of praise given.
 */
public class FanItem {
	public String userId;
	public String name;
	public String sex;
	public String avatarUrl;
	public String count;

	public FanItem(String userId, String name, String sex, String avatarUrl, String count) {
		this.userId = userId;
		this.name = name;
		this.sex = sex;
		this.avatarUrl = avatarUrl;
		this.count = count;
	}
}
