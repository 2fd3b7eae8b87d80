package com.fenvotro.discovery;

/**
 * A row of a news item's follow-up list: type "title" is a heading whose text is content,
 * "content" a follow-up by a user.
 */
public class CommentItem {
	public String commentId;
	public String type;
	public String userId;
	public String userName;
	public String sex;
	public String time;
	public String avatarUrl;
	public String praiseCount;
	public String content;
	public boolean liked;

	public CommentItem(String commentId, String type, String userId, String userName, String sex, String time,
			String avatarUrl, String praiseCount, String content, boolean liked) {
		this.commentId = commentId;
		this.type = type;
		this.userId = userId;
		this.userName = userName;
		this.sex = sex;
		this.time = time;
		this.avatarUrl = avatarUrl;
		this.praiseCount = praiseCount;
		this.content = content;
		this.liked = liked;
	}
}
