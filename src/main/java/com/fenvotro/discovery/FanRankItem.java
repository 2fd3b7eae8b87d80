package com.fenvotro.discovery;

/**
 * A topic row of the topic lists: its id, name, introduction, summary and picture. flag 1 marks a
 * row made by the app rather than sent by the server; the row's place idx is kept by nothing.
 */
public class FanRankItem {
	public int topicId;
	public String title;
	public String subtitle;
	public String summary;
	public String imageUrl;
	public int flag;

	public FanRankItem(int idx, int topicId, String title, String subtitle, String summary, String imageUrl, int flag) {
		this.topicId = topicId;
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.flag = flag;
	}
}
