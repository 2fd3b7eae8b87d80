package com.fenvotro.discovery;

/**
 * A topic row of the topic lists: its id, name, introduction, summary and picture. idx is the
 * row's place, flag 1 marks a row made by the app rather than sent by the server.
 */
public class FanRankItem {
	public int idx;
	public int topicId;
	public String title;
	public String subtitle;
	public String summary;
	public String imageUrl;
	public int flag;

	public FanRankItem(int idx, int topicId, String title, String subtitle, String summary, String imageUrl, int flag) {
		this.idx = idx;
		this.topicId = topicId;
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.flag = flag;
	}
}
