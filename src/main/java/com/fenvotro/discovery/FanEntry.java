package com.fenvotro.discovery;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A user of a fans or follows list, whether the current user follows them, and the icon of that
 * relation.
 */
public class FanEntry {
	public String userId;
	public String name;
	public String sex;
	public String sig;
	public String time;
	public String avatarUrl;
	public boolean followed;
	public String relation;
	public Drawable icon;
	public ArrayList<String> tags;

	public FanEntry(String userId, String name, String sex, String sig, String time, String avatarUrl,
			Boolean followed, String relation, Drawable icon, ArrayList<String> tags) {
		this.userId = userId;
		this.name = name;
		this.sex = sex;
		this.sig = sig;
		this.time = time;
		this.avatarUrl = avatarUrl;
		this.followed = followed != null && followed;
		this.relation = relation;
		this.icon = icon;
		this.tags = tags;
	}
}
