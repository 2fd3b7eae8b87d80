package com.fenvotro.core;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The table of the server's URLs. Each name is the path of its URL, and getUrl gives the full base
 * URL to which callers append ids. A key made of a name with an id appended (as NewsDbHelper builds
 * them) resolves to that name.
 */
public class ApiUrls {

	/** Requests named by id rather than by path. */
	public enum RequestId {
		discoveryInfo_id,
		sendPhoneCode_id,
		openRegister_id,
		getUsersInfo_id,
		getNewsBase_id,
		getFeedsDetail_id,
		getFeedsFollow_id,
		report_id,
		searchTopic_id,
		createFeeds_id,
		deleteFeeds_id,
		getUserEventsHot_id,
		getUserEventsMyFriends_id,
		getUserEventsNew_id,
		getUserEventsMine_id,
		getUserEventsUser_id,
		getTopicDetail_id,
		getTopicFeeds_id,
		getTopicHotFeeds_id,
		comboFeedsGreat_id,
		getObtain_id
	}

	/**
	 * How NewsDbHelper fetches a key: Get asks the URL once, GetIds asks URL + id for each id, Post
	 * sends the ids as a JSON array to URL + the append id.
	 */
	public enum RequestMethod {
		Get,
		GetIds,
		Post
	}

	/**
	 * How NewsDbHelper stores an answer: Info keeps the whole body under the first id, ItemInfo
	 * keeps each object of the array under its "id".
	 */
	public enum ResultType {
		Info,
		ItemInfo
	}

	public String baseUrl = "http://api.app.example";
	/** Rows of the news cache kept behind the newest one. */
	public long requestTimeout = 1000;

	public String loginUrlKey = "/user/login";
	public String linkConfigPath = "/app/config";
	public String gameZoneList = "/game/zones";

	public String newsChannelUrl = "/news/channels";
	public String newsListUrl = "/news/list/";
	public String newsItemsUrl = "/news/items/";
	public String toolsUrl = "/tools/list";
	public String newsCommentApi = "/news/follows/";
	public String relayName = "/relay/";
	public String postCommentName = "/relay/comment/";
	public String relayListName = "/relay/list/";
	public String praiseAddName = "/praise/add/";
	public String praiseRemoveName = "/praise/remove/";
	public String greatAddPath = "/great/add/";
	public String greatRemovePath = "/great/remove/";

	public String hotTopicPath = "/topic/hot/";
	public String topTopicPath = "/topic/top";
	public String searchTopicPath = "/topic/search/";
	public String searchRecommendPath = "/topic/recommend";
	public String topPicPath = "/topic/pics";
	public String searchTipPath = "/topic/tips";

	public String userInfoApi = "/profile/info/";
	public String gameRoleApi = "/profile/gameCard/";
	public String userAlbumApi = "/profile/album/";
	public String gameInfoPageApi = "/profile/game/";
	public String uploadPhotosApi = "/profile/addPhotos";
	public String deleteUserImage = "/profile/deletePhoto";
	public String updateProfilePath = "/profile/update";
	public String profilePath = "/profile/tags/";
	public String moneyInfoPath = "/profile/money";
	public String giftListPath = "/score/gifts";

	public String fansUrl = "/friends/fans/";
	public String focusUrl = "/friends/follows/";
	public String followApi = "/friends/follow/";
	public String unfollowApi = "/friends/unfollow/";
	public String blockPath = "/friends/block/";
	public String unblockPath = "/friends/unblock/";

	private final Map<RequestId, String> idPaths = new EnumMap<RequestId, String>(RequestId.class);
	private final Map<String, RequestMethod> methods = new HashMap<String, RequestMethod>();
	private final Map<String, ResultType> resultTypes = new HashMap<String, ResultType>();

	public ApiUrls() {
		idPaths.put(RequestId.discoveryInfo_id, "/discovery/info");
		idPaths.put(RequestId.sendPhoneCode_id, "/user/sendPhoneCode/");
		idPaths.put(RequestId.openRegister_id, "/user/register");
		idPaths.put(RequestId.getUsersInfo_id, "/profile/users");
		idPaths.put(RequestId.getNewsBase_id, "/news/base/");
		idPaths.put(RequestId.getFeedsDetail_id, "/feeds/detail/");
		idPaths.put(RequestId.getFeedsFollow_id, "/feeds/follows/");
		idPaths.put(RequestId.report_id, "/report/");
		idPaths.put(RequestId.searchTopic_id, "/topic/find/");
		idPaths.put(RequestId.createFeeds_id, "/feeds/create");
		idPaths.put(RequestId.deleteFeeds_id, "/feeds/delete/");
		idPaths.put(RequestId.getUserEventsHot_id, "/feeds/hot");
		idPaths.put(RequestId.getUserEventsMyFriends_id, "/feeds/friends/");
		idPaths.put(RequestId.getUserEventsNew_id, "/feeds/new/");
		idPaths.put(RequestId.getUserEventsMine_id, "/feeds/mine/");
		idPaths.put(RequestId.getUserEventsUser_id, "/feeds/user/");
		idPaths.put(RequestId.getTopicDetail_id, "/topic/detail/");
		idPaths.put(RequestId.getTopicFeeds_id, "/topic/feeds/");
		idPaths.put(RequestId.getTopicHotFeeds_id, "/topic/hotFeeds/");
		idPaths.put(RequestId.comboFeedsGreat_id, "/feeds/great/");
		idPaths.put(RequestId.getObtain_id, "/score/obtain");

		methods.put(newsChannelUrl, RequestMethod.Get);
		resultTypes.put(newsChannelUrl, ResultType.Info);
		methods.put(newsListUrl, RequestMethod.GetIds);
		resultTypes.put(newsListUrl, ResultType.Info);
		methods.put(newsItemsUrl, RequestMethod.Post);
		resultTypes.put(newsItemsUrl, ResultType.ItemInfo);
		methods.put(toolsUrl, RequestMethod.Get);
		resultTypes.put(toolsUrl, ResultType.Info);
	}

	/** The base URL of a name, or of the name that a key begins with. */
	public String getUrl(String name) {
		return baseUrl + nameOf(name);
	}

	public String getUrlById(RequestId id) {
		return baseUrl + idPaths.get(id);
	}

	/** Null for a key that the news cache does not fetch. */
	public RequestMethod getRequestMethod(String key) {
		return methods.get(nameOf(key));
	}

	public ResultType getResultType(String key) {
		return resultTypes.get(nameOf(key));
	}

	/** The longest news cache name that the key starts with; any other name is its own. */
	private String nameOf(String key) {
		String found = null;
		for (String name : methods.keySet()) {
			if (key.startsWith(name) && (found == null || name.length() > found.length())) {
				found = name;
			}
		}
		return found != null ? found : key;
	}
}
