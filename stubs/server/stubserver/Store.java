package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

/**
 * Part of the stand-in for the app's server: its records, kept in memory and seeded from
 * seed.json, and the answer to each request, computed from them in the shapes that the app parses.
 * The settings of /app/config may be changed by a test through setting().
 */
public class Store {

	static class User {
		long id;
		String phone, password, token, name, birthday, sex, sig, headImg, imId, imPw, role;
		int zoneId, zans;
		long lastOnline, giftStart;
		int claimed;
		boolean banned;
		List<String> tags = new ArrayList<String>();
		List<Photo> photos = new ArrayList<Photo>();
		Set<Long> blocked = new HashSet<Long>();
	}

	static class Photo {
		long id;
		int width, height;
		long size;
		String uri;
	}

	static class Relation {
		long id, from, to, time;
	}

	static class News {
		long id, channel, ver, time;
		String title, intro, snapshot, uri;
		int cls;
		Set<Long> praisedBy = new HashSet<Long>();
	}

	static class Comment {
		long id, target, uid, replyUid, time;
		String content;
		Set<Long> praisedBy = new HashSet<Long>();
	}

	static class Feed {
		long id, uid, topicId, time;
		String content, image, cover, province, city, location;
		int width, height, praise, reports;
		double latitude, longitude;
		Map<String, Integer> pmap = new LinkedHashMap<String, Integer>();
	}

	static class Topic {
		long id, time;
		String name, intro, snapshot, banner;
		int mode;
		boolean top;
	}

	static class Great {
		long from, feedId;
		int count;
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final List<Relation> relations = new ArrayList<Relation>();
	private final List<JSONObject> channels = new ArrayList<JSONObject>();
	private final Map<Long, News> news = new LinkedHashMap<Long, News>();
	private final List<Comment> newsComments = new ArrayList<Comment>();
	private final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
	private final List<Comment> feedComments = new ArrayList<Comment>();
	private final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
	private final List<Great> greats = new ArrayList<Great>();
	private final Map<String, String[]> phoneCodes = new HashMap<String, String[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> reports = new ArrayList<String>();
	private JSONObject config, tools, gifts, roles;
	private JSONArray zones, sections, recommendedTags;
	private long nextId = 1000;
	private final Random random = new Random();

	/** The store seeded from the data file of the setting stub.seed (stubs/server/seed.json when unset). */
	public static Store seeded() throws IOException, JSONException {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	public Store(JSONObject seed) throws JSONException {
		config = seed.getJSONObject("config");
		tools = seed.getJSONObject("tools");
		gifts = seed.getJSONObject("gifts");
		roles = seed.getJSONObject("game_roles");
		zones = seed.getJSONArray("zones");
		sections = seed.getJSONArray("discovery");
		recommendedTags = seed.getJSONArray("tags");
		long now = System.currentTimeMillis() / 1000;
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			User u = new User();
			u.id = o.getLong("id");
			u.phone = o.getString("phone");
			u.password = o.getString("password");
			u.name = o.getString("name");
			u.birthday = o.getString("birthday");
			u.sex = o.getString("sex");
			u.sig = o.getString("sig");
			u.headImg = o.getString("head_img");
			u.role = o.optString("game_role", "");
			u.zoneId = o.optInt("game_zone_id", 0);
			u.zans = o.getInt("zans");
			u.imId = "xdd_" + u.id;
			u.imPw = o.getString("password");
			u.lastOnline = now - o.optLong("offline_minutes", 0) * 60;
			JSONArray tags = o.getJSONArray("tags");
			for (int j = 0; j < tags.length(); j++) {
				u.tags.add(tags.getString(j));
			}
			JSONArray photos = o.optJSONArray("photos");
			for (int j = 0; photos != null && j < photos.length(); j++) {
				Photo p = new Photo();
				p.id = ++nextId;
				p.uri = photos.getString(j);
				p.width = 400;
				p.height = 400;
				u.photos.add(p);
			}
			for (int j = 0; j < o.getJSONArray("follows").length(); j++) {
				follow(u.id, o.getJSONArray("follows").getLong(j));
			}
			users.put(u.id, u);
		}
		list = seed.getJSONArray("channels");
		for (int i = 0; i < list.length(); i++) {
			channels.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("news");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			News n = new News();
			n.id = o.getLong("id");
			n.channel = o.getLong("channel");
			n.ver = 1;
			n.title = o.getString("title");
			n.intro = o.getString("intro");
			n.snapshot = o.getString("snapshot");
			n.cls = o.optInt("class", 0);
			n.time = now - o.getLong("hours_ago") * 3600;
			n.uri = "http://api.app.example/news/view/" + n.id;
			news.put(n.id, n);
		}
		list = seed.getJSONArray("topics");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Topic t = new Topic();
			t.id = o.getLong("id");
			t.name = o.getString("name");
			t.intro = o.getString("intro");
			t.snapshot = o.getString("snapshot");
			t.banner = o.getString("banner");
			t.mode = o.getInt("mode");
			t.top = o.getBoolean("top");
			t.time = now - 86400 * (list.length() - i);
			topics.put(t.id, t);
		}
		list = seed.getJSONArray("feeds");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Feed f = newFeed(o.getLong("uid"), o.getString("content"), o.getString("image"),
					o.getInt("image_width"), o.getInt("image_height"));
			f.time = now - 3600 * (list.length() - i);
			f.province = o.getString("province");
			f.city = o.getString("city");
			f.location = o.getString("location");
			JSONArray texts = o.getJSONArray("follows");
			for (int j = 0; j < texts.length(); j++) {
				JSONObject c = texts.getJSONObject(j);
				addComment(feedComments, f.id, c.getLong("uid"), c.getString("content"), 0);
			}
		}
		list = seed.getJSONArray("news_follows");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			addComment(newsComments, c.getLong("news"), c.getLong("uid"), c.getString("content"), 0);
		}
	}

	/** Changes a value that /app/config answers, e.g. MinAppVersion or LinkInfo. */
	public synchronized void setting(String key, Object value) throws JSONException {
		config.put(key, value);
	}

	/** The SMS code last sent to a phone number, as the user would read it. */
	public synchronized String smsCode(String phone) {
		String[] code = phoneCodes.get(phone);
		return code == null ? null : code[1];
	}

	/** The id of the user that a login name belongs to, or 0. */
	public synchronized long userId(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u.id;
			}
		}
		return 0;
	}

	public synchronized boolean follows(long from, long to) {
		return relation(from, to) != null;
	}

	public synchronized int zansOf(long userId) {
		return users.get(userId).zans;
	}

	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	void routes(StubServer s) {
		s.get("/app/config", r -> config);
		s.get("/game/zones", r -> zones);
		s.post("/user/login", this::login);
		s.get("/user/sendPhoneCode/", this::sendPhoneCode);
		s.post("/user/register", this::register);
		s.post("/user/bindGameId", this::bindGame);

		s.get("/news/channels", r -> new JSONArray(channels));
		s.get("/news/list/", this::newsList);
		s.post("/news/items/", this::newsItems);
		s.get("/news/base/", this::newsBase);
		s.get("/news/follows/", this::newsFollows);
		s.get("/great/add/news/", r -> praiseNews(r, true));
		s.get("/great/remove/news/", r -> praiseNews(r, false));
		s.get("/great/add/follows/", r -> praiseComment(feedComments, r, true));
		s.get("/great/remove/follows/", r -> praiseComment(feedComments, r, false));
		s.get("/praise/add/", r -> praiseComment(newsComments, r, true));
		s.get("/praise/remove/", r -> praiseComment(newsComments, r, false));
		s.post("/relay/", this::relay);
		s.post("/relay/comment/", this::commentOnComment);
		s.get("/tools/list", r -> tools);
		s.get("/discovery/info", this::discovery);

		s.get("/topic/hot/", this::hotTopics);
		s.get("/topic/top", r -> topicList(true, 4));
		s.get("/topic/pics", r -> topicList(true, 4));
		s.get("/topic/recommend", r -> topicList(false, 4));
		s.get("/topic/tips", r -> topicList(false, 4));
		s.get("/topic/search/", this::searchTopics);
		s.post("/topic/find/", this::findTopics);
		s.get("/topic/detail/", this::topicDetail);
		s.get("/topic/feeds/", this::topicFeeds);
		s.get("/topic/hotFeeds/", this::topicHotFeeds);

		s.get("/feeds/detail/", this::feedDetail);
		s.get("/feeds/follows/", this::feedFollows);
		s.post("/feeds/great/", this::greatFeed);
		s.get("/report/", this::report);
		s.post("/feeds/create", this::createFeed);
		s.get("/feeds/delete/", this::deleteFeed);
		s.post("/feeds/hot", this::hotFeeds);
		s.post("/feeds/friends/", this::friendsFeeds);
		s.post("/feeds/new/", r -> feedPage(allFeeds(), r.args[0], r.args[1]));
		s.post("/feeds/mine/", r -> feedPage(feedsOf(me(r).id), r.args[0], r.args[1]));
		s.post("/feeds/user/", r -> feedPage(feedsOf(Long.parseLong(r.args[0])), r.args[1], r.args[2]));

		s.get("/profile/info/", this::profile);
		s.get("/profile/tags/", this::profile);
		s.get("/profile/album/", this::album);
		s.get("/profile/gameCard/", this::gameCard);
		s.post("/profile/addPhotos", this::addPhotos);
		s.post("/profile/deletePhoto", this::deletePhoto);
		s.post("/profile/update", this::updateProfile);
		s.get("/profile/getRecommendTags", this::recommendedTags);
		s.post("/profile/setTags", this::setTags);
		s.get("/profile/money", this::money);
		s.post("/profile/users", this::usersInfo);
		s.get("/rank/getUserPraiseRank/", this::praiseRank);

		s.get("/friends/fans/", r -> relations(r, false));
		s.get("/friends/follows/", r -> relations(r, true));
		s.get("/friends/follow/", r -> setFollow(r, true));
		s.get("/friends/unfollow/", r -> setFollow(r, false));
		s.get("/friends/block/", r -> setBlock(r, true));
		s.get("/friends/unblock/", r -> setBlock(r, false));

		s.get("/score/gifts", this::giftList);
		s.post("/score/obtain", this::obtain);
		s.get("/cancel.php", this::cancelImage);
		s.get("/ban.php", this::banUser);

		s.post("/userimage/", this::upload);
		s.get("/userimage/", this::file);
		s.get("/img/", this::placeholder);
	}

	// ---- users and sessions

	private User me(Request r) {
		for (User u : users.values()) {
			if (u.token != null && u.token.equals(r.token)) {
				return u;
			}
		}
		throw new Refused(401, "请先登录");
	}

	private User user(String id) {
		return found(users, Long.parseLong(id), "用户不存在");
	}

	/** The entry under id, or a 404 with the text that says what is missing. */
	private static <T> T found(Map<Long, T> map, long id, String missing) {
		T t = map.get(id);
		if (t == null) {
			throw new Refused(404, missing);
		}
		return t;
	}

	private Object login(Request r) throws JSONException {
		JSONObject in = new JSONObject(r.body);
		for (User u : users.values()) {
			if (u.phone.equals(in.getString("login_name")) && u.password.equals(in.getString("password"))) {
				if (u.banned) {
					throw new Refused(403, "该用户已被封禁");
				}
				return session(u).put("name", u.name).put("birthday", u.birthday).put("sex", u.sex)
						.put("game_zone", new JSONObject().put("id", String.valueOf(u.zoneId)).put("name", zoneName(u.zoneId)))
						.put("game_role", u.role).put("phone", u.phone).put("head_img", u.headImg)
						.put("im_id", u.imId).put("im_pw", u.imPw);
			}
		}
		throw new Refused(403, "用户名或密码错误");
	}

	private JSONObject session(User u) throws JSONException {
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.lastOnline = System.currentTimeMillis() / 1000;
		return new JSONObject().put("id", String.valueOf(u.id)).put("token", u.token);
	}

	private Object sendPhoneCode(Request r) throws JSONException {
		String phone = r.args[0];
		if (!phone.matches("[0-9]{11}")) {
			throw new Refused(400, "手机号码不正确");
		}
		String[] code = { UUID.randomUUID().toString(), String.format("%06d", random.nextInt(1000000)) };
		phoneCodes.put(phone, code);
		return new JSONObject().put("phone_vkey", code[0]);
	}

	private Object register(Request r) throws JSONException {
		JSONObject in = new JSONObject(r.body);
		String phone = in.getString("phone");
		String[] code = phoneCodes.get(phone);
		if (code == null || !code[0].equals(in.optString("phone_vkey")) || !code[1].equals(in.getString("phone_code"))) {
			throw new Refused(400, "验证码错误");
		}
		for (User u : users.values()) {
			if (u.phone.equals(phone) || u.name.equals(in.getString("name"))) {
				throw new Refused(409, "昵称或手机号已被使用");
			}
		}
		phoneCodes.remove(phone);
		User u = new User();
		u.id = ++nextId;
		u.phone = phone;
		u.password = code[1];
		u.name = in.getString("name");
		u.birthday = in.getString("birthday");
		u.sex = in.getString("sex");
		u.sig = "";
		u.headImg = in.optString("head_img", "");
		u.role = "";
		u.imId = "xdd_" + u.id;
		u.imPw = UUID.randomUUID().toString().substring(0, 8);
		users.put(u.id, u);
		return session(u).put("im_id", u.imId).put("im_pw", u.imPw);
	}

	private Object bindGame(Request r) throws JSONException {
		User u = me(r);
		JSONObject in = new JSONObject(r.body);
		int zone = in.getInt("game_zone_id");
		if (zoneName(zone).isEmpty() || !roles.has(in.getString("game_role"))) {
			throw new Refused(400, "召唤师或大区不存在");
		}
		u.zoneId = zone;
		u.role = in.getString("game_role");
		return new JSONObject().put("game_zone_id", zone).put("game_role", u.role);
	}

	private String zoneName(int id) throws JSONException {
		for (int i = 0; i < zones.length(); i++) {
			if (zones.getJSONObject(i).getInt("id") == id) {
				return zones.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	// ---- news

	private Long viewer(Request r) {
		for (User u : users.values()) {
			if (u.token != null && u.token.equals(r.token)) {
				return u.id;
			}
		}
		return null;
	}

	private JSONObject channel(long id) throws JSONException {
		for (JSONObject c : channels) {
			if (c.getLong("id") == id) {
				return c;
			}
		}
		throw new Refused(404, "没有这个频道");
	}

	private Object newsList(Request r) throws JSONException {
		long id = Long.parseLong(r.args[0]);
		JSONObject channel = channel(id);
		Long me = viewer(r);
		JSONArray list = new JSONArray();
		if (channel.has("focus")) {
			list.put(new JSONObject().put("id", 0).put("ver", 1).put("follow_count", 0).put("praise_count", 0));
		}
		List<News> items = new ArrayList<News>();
		for (News n : news.values()) {
			if (n.channel == id) {
				items.add(n);
			}
		}
		Collections.sort(items, (a, b) -> Long.compare(b.time, a.time));
		for (News n : items) {
			JSONObject o = new JSONObject().put("id", n.id).put("ver", n.ver)
					.put("follow_count", countComments(newsComments, n.id)).put("praise_count", n.praisedBy.size());
			if (me != null && n.praisedBy.contains(me)) {
				o.put("praise", true);
			}
			list.put(o);
		}
		return list;
	}

	private Object newsItems(Request r) throws JSONException {
		JSONObject channel = channel(Long.parseLong(r.args[0]));
		JSONArray ids = new JSONArray(r.body);
		Long me = viewer(r);
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			long id = ids.getLong(i);
			if (id == 0 && channel.has("focus")) {
				list.put(new JSONObject().put("id", 0).put("ver", 1).put("focus_list", channel.getJSONArray("focus")));
				continue;
			}
			News n = news.get(id);
			if (n == null) {
				continue;
			}
			JSONObject o = new JSONObject().put("id", n.id).put("ver", n.ver).put("title", n.title)
					.put("intro", n.intro).put("created_at", text(n.time)).put("snapshot", n.snapshot).put("class", n.cls);
			if (me != null && n.praisedBy.contains(me)) {
				o.put("praise", true);
			}
			list.put(o);
		}
		return list;
	}

	private Object newsBase(Request r) throws JSONException {
		News n = found(news, Long.parseLong(r.args[0]), "新闻不存在");
		return new JSONObject().put("uri", n.uri).put("title", n.title)
				.put("follow_count", String.valueOf(countComments(newsComments, n.id)))
				.put("snapshot", n.snapshot).put("intro", n.intro);
	}

	private Object newsFollows(Request r) throws JSONException {
		long newsId = Long.parseLong(r.args[0]);
		long last = r.args.length > 1 ? Long.parseLong(r.args[1]) : Long.MAX_VALUE;
		Long me = viewer(r);
		JSONArray list = new JSONArray();
		List<Comment> page = commentPage(newsComments, newsId, last, 20);
		if (last == Long.MAX_VALUE && !page.isEmpty()) {
			list.put(new JSONObject().put("type", "title").put("data", new JSONObject().put("title", "最新跟帖")));
		}
		for (Comment c : page) {
			JSONObject data = new JSONObject().put("id", String.valueOf(c.id)).put("uid", String.valueOf(c.uid))
					.put("praise_count", String.valueOf(c.praisedBy.size())).put("created_at", text(c.time))
					.put("content", c.content);
			User u = users.get(c.uid);
			data.put("uinfo", u == null ? JSONObject.NULL : new JSONObject().put("name", u.name).put("head_img", u.headImg));
			if (me != null && c.praisedBy.contains(me)) {
				data.put("praise", true);
			}
			list.put(new JSONObject().put("type", "content").put("data", data));
		}
		return list;
	}

	private Object praiseNews(Request r, boolean add) throws JSONException {
		User u = me(r);
		News n = found(news, Long.parseLong(r.args[0]), "新闻不存在");
		if (add) {
			n.praisedBy.add(u.id);
		} else {
			n.praisedBy.remove(u.id);
		}
		return new JSONObject().put("praise_count", n.praisedBy.size());
	}

	private Object praiseComment(List<Comment> list, Request r, boolean add) throws JSONException {
		User u = me(r);
		long id = Long.parseLong(r.args[0]);
		for (Comment c : list) {
			if (c.id == id) {
				if (add) {
					c.praisedBy.add(u.id);
				} else {
					c.praisedBy.remove(u.id);
				}
				return new JSONObject().put("praise_count", c.praisedBy.size());
			}
		}
		throw new Refused(404, "评论不存在");
	}

	/** POST relay/news|tools|feeds/<id>[/<user replied to>] {"content"}. */
	private Object relay(Request r) throws JSONException {
		User u = me(r);
		String content = new JSONObject(r.body).getString("content");
		long target = Long.parseLong(r.args[1]);
		long reply = r.args.length > 2 ? Long.parseLong(r.args[2]) : 0;
		Comment c;
		if (r.args[0].equals("feeds")) {
			feed(target);
			c = addComment(feedComments, target, u.id, content, reply);
		} else if (r.args[0].equals("news") && news.containsKey(target)) {
			c = addComment(newsComments, target, u.id, content, reply);
		} else {
			throw new Refused(404, "内容不存在");
		}
		return new JSONObject().put("id", c.id);
	}

	/** POST relay/comment/<news follow id> {"content"}: a reply under a news follow. */
	private Object commentOnComment(Request r) throws JSONException {
		User u = me(r);
		long id = Long.parseLong(r.args[0]);
		for (Comment parent : new ArrayList<Comment>(newsComments)) {
			if (parent.id == id) {
				Comment c = addComment(newsComments, parent.target, u.id, new JSONObject(r.body).getString("content"), parent.uid);
				return new JSONObject().put("id", c.id);
			}
		}
		throw new Refused(404, "跟帖不存在");
	}

	private Comment addComment(List<Comment> list, long target, long uid, String content, long replyUid) {
		Comment c = new Comment();
		c.id = ++nextId;
		c.target = target;
		c.uid = uid;
		c.content = content;
		c.replyUid = replyUid;
		c.time = System.currentTimeMillis() / 1000;
		list.add(c);
		return c;
	}

	private int countComments(List<Comment> list, long target) {
		int n = 0;
		for (Comment c : list) {
			if (c.target == target) {
				n++;
			}
		}
		return n;
	}

	/** The newest comments of a target whose id is below last, at most size. */
	private List<Comment> commentPage(List<Comment> list, long target, long last, int size) {
		List<Comment> page = new ArrayList<Comment>();
		for (int i = list.size() - 1; i >= 0 && page.size() < size; i--) {
			Comment c = list.get(i);
			if (c.target == target && c.id < last) {
				page.add(c);
			}
		}
		return page;
	}

	// ---- discovery and topics

	private Object discovery(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = new JSONObject(sections.getJSONObject(i).toString());
			if (section.getString("type").equals("shows")) {
				List<Feed> hot = allFeeds();
				Collections.sort(hot, (a, b) -> b.praise - a.praise);
				JSONArray data = new JSONArray();
				for (Feed f : hot.subList(0, Math.min(4, hot.size()))) {
					data.put(new JSONObject().put("id", String.valueOf(f.id)).put("image", f.image).put("content", f.content)
							.put("praise_count", String.valueOf(f.praise))
							.put("follow_count", String.valueOf(countComments(feedComments, f.id)))
							.put("image_width", String.valueOf(f.width)).put("image_height", String.valueOf(f.height))
							.put("uri", "app://feeds/" + f.id));
				}
				section.put("data", data);
			}
			out.put(section);
		}
		return out;
	}

	private int feedCount(long topicId) {
		int n = 0;
		for (Feed f : feeds.values()) {
			if (f.topicId == topicId) {
				n++;
			}
		}
		return n;
	}

	private List<Topic> topicsByFeeds() {
		List<Topic> list = new ArrayList<Topic>(topics.values());
		Collections.sort(list, (a, b) -> feedCount(b.id) - feedCount(a.id));
		return list;
	}

	private JSONObject topicJson(Topic t) throws JSONException {
		return new JSONObject().put("id", t.id).put("name", t.name).put("intro", t.intro)
				.put("feeds_count", String.valueOf(feedCount(t.id))).put("snapshot", t.snapshot);
	}

	private Object hotTopics(Request r) throws JSONException {
		int page = Integer.parseInt(r.args[0]);
		int size = Integer.parseInt(r.args[1]);
		List<Topic> list = topicsByFeeds();
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) {
			items.put(topicJson(list.get(i)));
		}
		return new JSONObject().put("items", items);
	}

	/** Pinned topics, or the most used ones as suggestions. */
	private JSONArray topicList(boolean pinned, int max) throws JSONException {
		JSONArray out = new JSONArray();
		for (Topic t : topicsByFeeds()) {
			if (t.top == pinned && out.length() < max) {
				out.put(new JSONObject().put("id", t.id).put("name", t.name).put("snapshot", t.snapshot));
			}
		}
		return out;
	}

	private List<Topic> matching(String keyword) {
		List<Topic> found = new ArrayList<Topic>();
		for (Topic t : topicsByFeeds()) {
			if (keyword.isEmpty() || t.name.contains(keyword)) {
				found.add(t);
			}
		}
		return found;
	}

	private Object searchTopics(Request r) throws JSONException {
		int page = Integer.parseInt(r.args[1]);
		int size = Integer.parseInt(r.args[2]);
		List<Topic> found = matching(r.args[0]);
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			items.put(new JSONObject().put("id", found.get(i).id).put("name", found.get(i).name));
		}
		return new JSONObject().put("items", items);
	}

	private Object findTopics(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (Topic t : matching(r.args.length > 0 ? r.args[0] : "")) {
			out.put(new JSONObject().put("name", t.name).put("feeds_count", String.valueOf(feedCount(t.id))));
		}
		return out;
	}

	private Topic topic(String id) {
		return found(topics, Long.parseLong(id), "话题不存在");
	}

	private Object topicDetail(Request r) throws JSONException {
		Topic t = topic(r.args[0]);
		return new JSONObject().put("id", String.valueOf(t.id)).put("name", t.name).put("intro", t.intro)
				.put("snapshot", t.snapshot).put("banner", t.banner).put("mode", String.valueOf(t.mode))
				.put("feeds_count", String.valueOf(feedCount(t.id))).put("created_at", String.valueOf(t.time));
	}

	private Object topicFeeds(Request r) throws JSONException {
		long id = topic(r.args[0]).id;
		return feedPage(feedsWhere(f -> f.topicId == id), r.args[1], r.args[2]);
	}

	private Object topicHotFeeds(Request r) throws JSONException {
		long id = topic(r.args[0]).id;
		List<Feed> list = feedsWhere(f -> f.topicId == id);
		Collections.sort(list, (a, b) -> b.praise - a.praise);
		// pages count from 0 here
		int page = Integer.parseInt(r.args[1]);
		int size = Integer.parseInt(r.args[2]);
		JSONArray items = new JSONArray();
		for (int i = page * size; i >= 0 && i < list.size() && i < (page + 1) * size; i++) {
			items.put(feedJson(list.get(i)));
		}
		return new JSONObject().put("items", items);
	}

	// ---- feeds

	private Feed newFeed(long uid, String content, String image, int width, int height) {
		Feed f = new Feed();
		f.id = ++nextId;
		f.uid = uid;
		f.content = content;
		f.image = image;
		f.cover = image;
		f.width = width;
		f.height = height;
		f.time = System.currentTimeMillis() / 1000;
		Matcher m = Pattern.compile("#([^#]+)#").matcher(content);
		if (m.find()) {
			for (Topic t : topics.values()) {
				if (t.name.equals(m.group(1))) {
					f.topicId = t.id;
				}
			}
			if (f.topicId == 0) {
				Topic t = new Topic();
				t.id = ++nextId;
				t.name = m.group(1);
				t.intro = "";
				t.snapshot = image;
				t.banner = image;
				t.time = f.time;
				topics.put(t.id, t);
				f.topicId = t.id;
			}
		}
		feeds.put(f.id, f);
		return f;
	}

	private Feed feed(long id) {
		return found(feeds, id, "动态不存在");
	}

	/** Newest first. */
	private List<Feed> allFeeds() {
		List<Feed> list = new ArrayList<Feed>(feeds.values());
		Collections.sort(list, (a, b) -> Long.compare(b.id, a.id));
		return list;
	}

	/** Newest first, those that pass the test. */
	private List<Feed> feedsWhere(java.util.function.Predicate<Feed> test) {
		List<Feed> list = allFeeds();
		list.removeIf(test.negate());
		return list;
	}

	private List<Feed> feedsOf(long uid) {
		return feedsWhere(f -> f.uid == uid);
	}

	private JSONObject feedJson(Feed f) throws JSONException {
		User u = users.get(f.uid);
		return new JSONObject().put("id", String.valueOf(f.id)).put("content", f.content).put("image", f.image)
				.put("praise_count", String.valueOf(f.praise))
				.put("follow_count", String.valueOf(countComments(feedComments, f.id)))
				.put("created_at", String.valueOf(f.time))
				.put("uinfo", new JSONObject().put("id", String.valueOf(u.id)).put("name", u.name).put("head_img", u.headImg))
				.put("post_province", f.province).put("post_city", f.city).put("post_location", f.location)
				.put("cover", f.cover);
	}

	/** The feeds below the id offset (0 for the newest), at most size. */
	private JSONArray feedPage(List<Feed> list, String offset, String size) throws JSONException {
		long below = Long.parseLong(offset) == 0 ? Long.MAX_VALUE : Long.parseLong(offset);
		int max = Integer.parseInt(size);
		JSONArray out = new JSONArray();
		for (Feed f : list) {
			if (f.id < below && out.length() < max) {
				out.put(feedJson(f));
			}
		}
		return out;
	}

	private Object hotFeeds(Request r) throws JSONException {
		List<Feed> list = allFeeds();
		Collections.sort(list, (a, b) -> b.praise - a.praise);
		JSONArray out = new JSONArray();
		for (Feed f : list.subList(0, Math.min(20, list.size()))) {
			out.put(feedJson(f));
		}
		return out;
	}

	private Object friendsFeeds(Request r) throws JSONException {
		User u = me(r);
		return feedPage(feedsWhere(f -> follows(u.id, f.uid)), r.args[0], r.args[1]);
	}

	private Object feedDetail(Request r) throws JSONException {
		Feed f = feed(Long.parseLong(r.args[0]));
		User u = users.get(f.uid);
		JSONObject pmap = new JSONObject();
		for (Map.Entry<String, Integer> cell : f.pmap.entrySet()) {
			pmap.put(cell.getKey(), String.valueOf(cell.getValue()));
		}
		return new JSONObject().put("id", String.valueOf(f.id)).put("uid", String.valueOf(f.uid))
				.put("content", f.content).put("image", f.image).put("image_height", String.valueOf(f.height))
				.put("image_width", String.valueOf(f.width)).put("praise_count", String.valueOf(f.praise))
				.put("follow_count", String.valueOf(countComments(feedComments, f.id)))
				.put("topic_id", String.valueOf(f.topicId))
				.put("uinfo", new JSONObject().put("head_img", u.headImg).put("name", u.name))
				.put("pmap", f.pmap.isEmpty() ? JSONObject.NULL : pmap);
	}

	private Object feedFollows(Request r) throws JSONException {
		long feedId = feed(Long.parseLong(r.args[0])).id;
		long last = r.args.length > 1 && Long.parseLong(r.args[1]) != 0 ? Long.parseLong(r.args[1]) : Long.MAX_VALUE;
		Long me = viewer(r);
		List<Comment> page = commentPage(feedComments, feedId, last, 20);
		JSONArray out = new JSONArray();
		if (last == Long.MAX_VALUE && !page.isEmpty()) {
			out.put(new JSONObject().put("type", "title").put("data", new JSONObject().put("title", "最新跟帖")));
		}
		for (Comment c : page) {
			User u = users.get(c.uid);
			JSONObject data = new JSONObject().put("id", c.id).put("content", c.content).put("follow_id", c.id)
					.put("praise_count", c.praisedBy.size()).put("created_at", text(c.time))
					.put("uinfo", new JSONObject().put("id", u.id).put("name", u.name).put("head_img", u.headImg));
			User replied = users.get(c.replyUid);
			if (replied != null) {
				data.put("reply_uid", String.valueOf(replied.id)).put("reply_uinfo", new JSONObject().put("name", replied.name));
			}
			if (me != null && c.praisedBy.contains(me)) {
				data.put("praise", true);
			}
			out.put(new JSONObject().put("type", "content").put("data", data));
		}
		if (out.length() > 0 && commentPage(feedComments, feedId, page.get(page.size() - 1).id, 1).isEmpty()) {
			out.getJSONObject(out.length() - 1).put("last", true);
		}
		return out;
	}

	/** Zans given by taps on the photo: each tap costs one of the giver's zans. */
	private Object greatFeed(Request r) throws JSONException {
		User u = me(r);
		Feed f = feed(Long.parseLong(r.args[0]));
		JSONArray taps = new JSONArray(r.body);
		int count = 0;
		for (int i = 0; i < taps.length(); i++) {
			count += taps.getJSONObject(i).getInt("pc");
		}
		if (count > u.zans) {
			throw new Refused(402, "您拥有的赞数不够");
		}
		u.zans -= count;
		int rows = (f.height - 1) * 10 / f.width + 1;
		for (int i = 0; i < taps.length(); i++) {
			JSONObject tap = taps.getJSONObject(i);
			int x = Math.min(9, (int) (tap.getDouble("x") * 10));
			int y = Math.min(rows - 1, (int) (tap.getDouble("y") * f.height * 10 / f.width));
			String key = x + "_" + y;
			Integer old = f.pmap.get(key);
			f.pmap.put(key, (old == null ? 0 : old) + tap.getInt("pc"));
		}
		f.praise += count;
		Great g = new Great();
		g.from = u.id;
		g.feedId = f.id;
		g.count = count;
		greats.add(g);
		return new JSONObject().put("praise_count", f.praise).put("zans", u.zans);
	}

	private Object report(Request r) throws JSONException {
		if (r.args[0].equals("feeds")) {
			feed(Long.parseLong(r.args[1])).reports++;
		}
		reports.add(r.args[0] + "/" + r.args[1]);
		return new JSONObject();
	}

	private Object createFeed(Request r) throws JSONException {
		User u = me(r);
		JSONObject in = new JSONObject(r.body);
		Feed f = newFeed(u.id, in.getString("content"), in.getString("image"), in.getInt("image_width"), in.getInt("image_height"));
		f.latitude = in.optDouble("post_latitude", 0);
		f.longitude = in.optDouble("post_longitude", 0);
		f.province = in.getString("post_province");
		f.city = in.getString("post_city");
		f.location = in.getString("post_location");
		int left = in.optInt("cover_left"), top = in.optInt("cover_top");
		int right = in.optInt("cover_right"), bottom = in.optInt("cover_bottom");
		if (right > left && bottom > top) {
			f.cover = f.image + "@" + left + "-" + top + "-" + (right - left) + "-" + (bottom - top) + "a";
		}
		return new JSONObject().put("id", f.id);
	}

	private Object deleteFeed(Request r) throws JSONException {
		User u = me(r);
		Feed f = feed(Long.parseLong(r.args[0]));
		if (f.uid != u.id) {
			throw new Refused(403, "只能删除自己的动态");
		}
		feeds.remove(f.id);
		return new JSONObject();
	}

	// ---- profiles

	private int zansReceived(long uid) {
		int n = 0;
		for (Feed f : feeds.values()) {
			if (f.uid == uid) {
				n += f.praise;
			}
		}
		return n;
	}

	private int countRelations(long uid, boolean following) {
		int n = 0;
		for (Relation rel : relations) {
			if ((following ? rel.from : rel.to) == uid) {
				n++;
			}
		}
		return n;
	}

	private Object profile(Request r) throws Exception {
		User u = user(r.args[0]);
		Long me = viewer(r);
		JSONArray photos = new JSONArray();
		for (Photo p : u.photos) {
			photos.put(new JSONObject().put("height", String.valueOf(p.height)).put("width", String.valueOf(p.width))
					.put("uri", p.uri).put("id", p.id));
		}
		int score = zansReceived(u.id);
		JSONObject base = new JSONObject().put("tags", new JSONArray(u.tags)).put("zodiac", zodiac(u.birthday))
				.put("id", String.valueOf(u.id)).put("name", u.name).put("sex", u.sex)
				.put("fans_count", String.valueOf(countRelations(u.id, false)))
				.put("follows_count", String.valueOf(countRelations(u.id, true)))
				.put("asset", new JSONObject().put("score", String.valueOf(score)).put("money", score / 100.0))
				.put("feeds_count", String.valueOf(feedsOf(u.id).size())).put("birthday", u.birthday)
				.put("head_img", u.headImg).put("game_role", u.role).put("game_zone_id", String.valueOf(u.zoneId))
				.put("sig", u.sig).put("last_online_datetime_str", text(u.lastOnline));
		JSONObject state = new JSONObject().put("isFollowed", me != null && follows(me, u.id))
				.put("isBlacked", me != null && users.get(me).blocked.contains(u.id)).put("hello_key", "")
				.put("msg_key", me != null && follows(me, u.id) && follows(u.id, me) ? md5("XDD_MSG_" + me + "_" + u.id) : "");
		return new JSONObject().put("photos", photos).put("base", base).put("state", state);
	}

	private Object album(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		for (Feed f : feedsOf(user(r.args[0]).id)) {
			out.put(new JSONObject().put("image", f.image));
		}
		return out;
	}

	private Object gameCard(Request r) throws JSONException {
		User u = user(r.args[0]);
		JSONObject role = roles.optJSONObject(u.role);
		if (role == null) {
			throw new Refused(404, "未绑定游戏");
		}
		return new JSONObject().put("name", u.role).put("zone", zoneName(u.zoneId)).put("head_pic", role.getString("head_pic"))
				.put("rank", new JSONObject().put("level", role.getString("level")))
				.put("fight_score", new JSONObject().put("total", role.getString("total")));
	}

	private Object addPhotos(Request r) throws JSONException {
		User u = me(r);
		JSONArray in = new JSONArray(r.body);
		JSONObject out = new JSONObject();
		for (int i = 0; i < in.length(); i++) {
			JSONObject o = in.getJSONObject(i);
			Photo p = new Photo();
			p.id = ++nextId;
			p.uri = o.getString("uri");
			p.width = o.getInt("width");
			p.height = o.getInt("height");
			p.size = o.getLong("size");
			u.photos.add(0, p);
			out.put(p.uri, p.id);
		}
		return out;
	}

	private Object deletePhoto(Request r) throws JSONException {
		User u = me(r);
		JSONArray ids = new JSONArray(r.body);
		for (int i = 0; i < ids.length(); i++) {
			long id = ids.getLong(i);
			if (!u.photos.removeIf(p -> p.id == id)) {
				throw new Refused(404, "图片不存在");
			}
		}
		return new JSONObject();
	}

	private Object updateProfile(Request r) throws JSONException {
		User u = me(r);
		JSONObject in = new JSONObject(r.body);
		for (User other : users.values()) {
			if (other != u && other.name.equals(in.getString("name"))) {
				throw new Refused(409, "昵称已被使用");
			}
		}
		u.name = in.getString("name");
		u.birthday = in.getString("birthday");
		u.sig = in.getString("sig");
		u.headImg = in.getString("head_img");
		return new JSONObject();
	}

	private Object recommendedTags(Request r) throws JSONException {
		Long me = viewer(r);
		JSONArray out = new JSONArray();
		for (int i = 0; i < recommendedTags.length(); i++) {
			if (me == null || !users.get(me).tags.contains(recommendedTags.getString(i))) {
				out.put(recommendedTags.getString(i));
			}
		}
		return out;
	}

	private Object setTags(Request r) throws JSONException {
		User u = me(r);
		JSONArray tags = new JSONObject(r.body).getJSONArray("tags");
		u.tags.clear();
		for (int i = 0; i < tags.length(); i++) {
			u.tags.add(tags.getString(i));
		}
		return new JSONObject().put("tags", tags);
	}

	private Object money(Request r) throws JSONException {
		int score = zansReceived(me(r).id);
		return new JSONObject().put("score", String.valueOf(score)).put("money", score / 100.0).put("canPayed", score / 100.0);
	}

	private Object usersInfo(Request r) throws JSONException {
		JSONArray ids = new JSONArray(r.body);
		JSONObject out = new JSONObject();
		for (int i = 0; i < ids.length(); i++) {
			User u = users.get(Long.parseLong(ids.getString(i)));
			if (u != null) {
				out.put(String.valueOf(u.id), new JSONObject().put("name", u.name).put("sex", u.sex)
						.put("head_img", u.headImg).put("sig", u.sig).put("tags", new JSONArray(u.tags)));
			}
		}
		return out;
	}

	/** Who gave the user's feeds the most zans, most first. */
	private Object praiseRank(Request r) throws JSONException {
		long uid = user(r.args[0]).id;
		final Map<Long, Integer> given = new LinkedHashMap<Long, Integer>();
		for (Great g : greats) {
			Feed f = feeds.get(g.feedId);
			if (f != null && f.uid == uid) {
				given.put(g.from, (given.containsKey(g.from) ? given.get(g.from) : 0) + g.count);
			}
		}
		List<Long> givers = new ArrayList<Long>(given.keySet());
		Collections.sort(givers, (a, b) -> given.get(b) - given.get(a));
		JSONArray out = new JSONArray();
		for (long id : givers) {
			User u = users.get(id);
			out.put(new JSONObject().put("uinfo", new JSONObject().put("id", String.valueOf(u.id)).put("sex", u.sex)
					.put("name", u.name).put("head_img", u.headImg)).put("pc", String.valueOf(given.get(id))));
		}
		return out;
	}

	// ---- relations

	private Relation relation(long from, long to) {
		for (Relation rel : relations) {
			if (rel.from == from && rel.to == to) {
				return rel;
			}
		}
		return null;
	}

	private void follow(long from, long to) {
		if (relation(from, to) == null) {
			Relation rel = new Relation();
			rel.id = ++nextId;
			rel.from = from;
			rel.to = to;
			rel.time = System.currentTimeMillis() / 1000;
			relations.add(rel);
		}
	}

	/** Fans or follows of a user, newest first, 50 a page below the cursor. */
	private Object relations(Request r, boolean following) throws JSONException {
		long uid = user(r.args[0]).id;
		long last = r.args.length > 1 ? Long.parseLong(r.args[1]) : Long.MAX_VALUE;
		Long me = viewer(r);
		JSONArray out = new JSONArray();
		for (int i = relations.size() - 1; i >= 0 && out.length() < 50; i--) {
			Relation rel = relations.get(i);
			if ((following ? rel.from : rel.to) != uid || rel.id >= last) {
				continue;
			}
			User other = users.get(following ? rel.to : rel.from);
			String state = me == null || !follows(me, other.id) ? "N" : follows(other.id, me) ? "T" : "F";
			out.put(new JSONObject().put("id", String.valueOf(rel.id)).put("uid", String.valueOf(other.id))
					.put("created_at", String.valueOf(rel.time)).put("rel", state)
					.put("uinfo", new JSONObject().put("name", other.name).put("head_img", other.headImg)
							.put("sig", other.sig).put("sex", other.sex).put("tags", new JSONArray(other.tags))));
		}
		return out;
	}

	private Object setFollow(Request r, boolean on) throws JSONException {
		User u = me(r);
		User other = user(r.args[0]);
		if (other.id == u.id) {
			throw new Refused(400, "不能关注自己");
		}
		if (on) {
			follow(u.id, other.id);
		} else {
			relations.remove(relation(u.id, other.id));
		}
		return new JSONObject().put("isFollowed", on);
	}

	private Object setBlock(Request r, boolean on) throws JSONException {
		User u = me(r);
		if (!r.args[0].equals(String.valueOf(u.id))) {
			throw new Refused(403, "只能修改自己的黑名单");
		}
		long other = user(r.args[1]).id;
		if (on) {
			u.blocked.add(other);
		} else {
			u.blocked.remove(other);
		}
		return new JSONObject().put("isBlacked", on);
	}

	// ---- gifts: each user's gifts open one after the other, counted from the first look

	private Object giftList(Request r) throws JSONException {
		User u = me(r);
		long now = System.currentTimeMillis() / 1000;
		if (u.giftStart == 0) {
			u.giftStart = now;
		}
		JSONObject out = new JSONObject().put("title", gifts.getString("title"));
		JSONArray groups = new JSONArray();
		long opens = u.giftStart;
		int index = 0;
		JSONArray seedGroups = gifts.getJSONArray("groups");
		for (int i = 0; i < seedGroups.length(); i++) {
			JSONObject g = seedGroups.getJSONObject(i);
			JSONArray list = new JSONArray();
			for (int j = 0; j < g.getJSONArray("gifts").length(); j++, index++) {
				JSONObject gift = g.getJSONArray("gifts").getJSONObject(j);
				opens += gift.getLong("wait");
				long remain = index < u.claimed ? -1 : Math.max(0, opens - now);
				list.put(new JSONObject().put("name", gift.getString("name")).put("image", gift.getString("image"))
						.put("score", gift.getInt("score")).put("remain", remain));
			}
			groups.put(new JSONObject().put("type", g.getInt("type")).put("gifts", list));
		}
		return out.put("groups", groups);
	}

	private Object obtain(Request r) throws JSONException {
		User u = me(r);
		long opens = u.giftStart;
		int index = 0;
		JSONArray seedGroups = gifts.getJSONArray("groups");
		for (int i = 0; i < seedGroups.length(); i++) {
			JSONArray list = seedGroups.getJSONObject(i).getJSONArray("gifts");
			for (int j = 0; j < list.length(); j++, index++) {
				opens += list.getJSONObject(j).getLong("wait");
				if (index == u.claimed) {
					if (u.giftStart == 0 || opens > System.currentTimeMillis() / 1000) {
						throw new Refused(400, "还未到领取时间");
					}
					u.claimed++;
					u.zans += list.getJSONObject(j).getInt("obtain");
					return new JSONObject().put("obtain", list.getJSONObject(j).getInt("obtain"));
				}
			}
		}
		throw new Refused(400, "礼物已领完");
	}

	// ---- moderation of the photo gallery

	private String param(Request r, String name) {
		for (String part : (r.query == null ? "" : r.query).split("&")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		throw new Refused(400, "缺少参数 " + name);
	}

	private Object cancelImage(Request r) throws JSONException {
		long id = Long.parseLong(param(r, "id"));
		for (User u : users.values()) {
			if (u.photos.removeIf(p -> p.id == id)) {
				return new JSONObject();
			}
		}
		throw new Refused(404, "图片不存在");
	}

	private Object banUser(Request r) throws JSONException {
		user(param(r, "openid")).banned = true;
		return new JSONObject();
	}

	// ---- files: uploads of the media service, and the seed's images

	private Object upload(Request r) throws JSONException {
		if (r.bytes.length == 0) {
			throw new Refused(400, "空文件");
		}
		files.put(r.path, r.bytes);
		return new JSONObject().put("url", "http://yzres.media.example" + r.path);
	}

	private Object file(Request r) {
		String path = r.path.contains("@") ? r.path.substring(0, r.path.indexOf('@')) : r.path;
		byte[] data = files.get(path);
		if (data == null) {
			throw new Refused(404, "文件不存在");
		}
		return data;
	}

	/** A seed image: one solid colour that the path picks. */
	private Object placeholder(Request r) throws IOException {
		String path = r.path.contains("@") ? r.path.substring(0, r.path.indexOf('@')) : r.path;
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- helpers

	private static String text(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static final String[] ZODIAC = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座" };
	private static final int[] ZODIAC_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** The sign of a yyyy-MM-dd birthday. */
	static String zodiac(String birthday) {
		if (birthday == null || birthday.length() < 10) {
			return "";
		}
		int month = Integer.parseInt(birthday.substring(5, 7));
		int day = Integer.parseInt(birthday.substring(8, 10));
		return ZODIAC[day < ZODIAC_START[month - 1] ? month - 1 : month % 12];
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
