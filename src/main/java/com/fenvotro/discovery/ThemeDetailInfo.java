package com.fenvotro.discovery;

/**
 * A topic: its name, introduction, pictures, counts and list mode (0 a list, else a waterfall).
 * The texts start empty so that a page can show a topic not loaded yet.
 */
public class ThemeDetailInfo {
	public long id = 0;
	public String name = "";
	public String intro = "";
	public String titleImageUrl = "";
	public String infoImageUrl = "";
	public int mode = 0;
	public long feedsCount = 0;
	public long peopleCount = 0;
	public long createdAt = 0;
}
