package com.fenvotro.core;

import android.content.Context;

import com.fenvotro.imdefine.ImPushManager;

/**
 * Holds the app's managers, made once by init when the app starts, and starts those that load or
 * ask for something at start-up.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	/** The tab shown on the main screen: 0 news, 1 discovery, 2 messages, 3 mine. */
	public int mode = 0;

	private ApiUrls apiUrls;
	private UserDbHelper userDbHelper;
	private NewsDbHelper newsDbHelper;
	private AppRouter appRouter;
	private NetFileManager netFileManager;
	private LinkManager linkManager;
	private GreatManager greatManager;
	private LocationHelper locationHelper;
	private LocationHelper2 locationClient;
	private GuideManager guideManager;
	private GameZoneManager gameZoneManager;
	private RelayRequester relayRequester;
	private ImManager imManager;
	private ImPushManager imPushManager;
	private ImTransparentManager imTransparentManager;
	private ImInfoStore imInfoStore;

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	/**
	 * platform tells the Android generation ("android_6_0" or "android_6_0down"), model the device;
	 * no manager needs them.
	 */
	public void init(Context context, String platform, String model) {
		Context app = context.getApplicationContext();
		apiUrls = new ApiUrls();
		appRouter = new AppRouter();
		locationHelper = new LocationHelper();
		netFileManager = new NetFileManager(app);
		userDbHelper = new UserDbHelper(app);
		userDbHelper.loadFromDb();
		newsDbHelper = new NewsDbHelper(app);
		newsDbHelper.initNewsData();
		greatManager = new GreatManager();
		relayRequester = new RelayRequester();
		locationClient = new LocationHelper2(app);
		locationClient.init();
		guideManager = new GuideManager(app);
		gameZoneManager = new GameZoneManager();
		imInfoStore = new ImInfoStore(app);
		imPushManager = new ImPushManager();
		imTransparentManager = new ImTransparentManager();
		imManager = new ImManager();
		imManager.context = app;
		imManager.bindAdvices();
		linkManager = new LinkManager(app);
		linkManager.refresh();
	}

	public ApiUrls getApiUrls() {
		return apiUrls;
	}

	public UserDbHelper getUserDbHelper() {
		return userDbHelper;
	}

	/** The news cache. */
	public NewsDbHelper getSessionManager() {
		return newsDbHelper;
	}

	public AppRouter getAppRouter() {
		return appRouter;
	}

	public NetFileManager getStorageManager() {
		return netFileManager;
	}

	public LinkManager getLinkManager() {
		return linkManager;
	}

	public GreatManager getGreatManager() {
		return greatManager;
	}

	public LocationHelper getLocationHelper() {
		return locationHelper;
	}

	public LocationHelper2 getLocationClient() {
		return locationClient;
	}

	/** The guides. */
	public GuideManager getActionManager() {
		return guideManager;
	}

	/** The game zone list. */
	public GameZoneManager getApiCatalog() {
		return gameZoneManager;
	}

	/** Posts of follow-ups and comments. */
	public RelayRequester getMessageManager() {
		return relayRequester;
	}

	public ImManager getImManager() {
		return imManager;
	}

	/** The IM notices and the listener of IM pushes. */
	public ImPushManager getImCenter() {
		return imPushManager;
	}

	public ImTransparentManager getImTransparentManager() {
		return imTransparentManager;
	}

	/** The stored IM notices. */
	public ImInfoStore getImClient() {
		return imInfoStore;
	}
}
