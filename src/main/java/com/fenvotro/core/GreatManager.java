package com.fenvotro.core;

import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

/**
 * Praise (a "great") of a news item or of a follow-up post, given or taken back. The URL is the
 * great base, then the type segment, then the id: e.g. news 12 gives base + "news/12".
 */
public class GreatManager {

	public enum GreatType {
		YzGreateCtype_news,
		YzGreateCtype_follows
	}

	/** The request id; the answer goes to event, which may be null. */
	public long addGreat(GreatType type, int id, YzCommonEvent event) {
		ApiUrls urls = AppManager.getInstance().getApiUrls();
		return YzCommonNative.getCommon().httpGetRequest(urls.getUrl(urls.greatAddPath) + segment(type) + id, event);
	}

	public long deleteGreat(GreatType type, int id, YzCommonEvent event) {
		ApiUrls urls = AppManager.getInstance().getApiUrls();
		return YzCommonNative.getCommon().httpGetRequest(urls.getUrl(urls.greatRemovePath) + segment(type) + id, event);
	}

	private static String segment(GreatType type) {
		return type == GreatType.YzGreateCtype_news ? "news/" : "follows/";
	}
}
