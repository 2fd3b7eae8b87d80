package com.fenvotro.imdefine;

import android.util.Log;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.FocusImInfo;
import com.fenvotro.core.FollowImInfo;
import com.fenvotro.core.GreatImInfo;
import com.fenvotro.core.HelloImInfo;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives peer-to-peer pushes and keeps one pinned custom-view conversation for each notification
 * kind (great, follow, focus, hello), plus a system one. Each kind keeps three things: a
 * newest-first item list, a recent list of at most two distinct senders, and an unread counter.
 * The conversation content is a JSON summary built from the recent list and the counter.
 */
public class ImPushManager implements IYWP2PPushListener {


    /**
     * Stays null until the first update or create call. updateGreatConversation uses the null
     * check to decide between creating and updating.
     */
    private YWCustomConversationUpdateModel greatConversationModel;
    /**
     * The click handler compares against this id with "custom_view_conversation" prepended, so
     * changing it changes which list a click opens. The five ids must stay distinct from one
     * another.
     */
    public String greatConversationId = "great_conversion";


    private YWCustomConversationUpdateModel followConversationModel;
    public String followConversationId = "follow_conversion";


    private YWCustomConversationUpdateModel focusConversationModel;
    public String focusConversationId = "focus_conversion";


    private YWCustomConversationUpdateModel helloConversationModel;
    public String helloConversationId = "hello_conversion";


    private YWCustomConversationUpdateModel systemConversationModel;
    public String systemConversationId = "system_conversion";

    /**
     * Called for every push whose subtype is not 66. When it is null, such pushes are only logged.
     */
    public CommonMessageListener commonListener = null;

    /**
     * The system conversation is not rebuilt here. It changes only through
     * createSystemConversation and updateSystemConversation.
     */
    public void refreshConversations() {
        refreshGreatConversation();
        refreshFollowConversation();
        refreshFocusConversation();
        refreshHelloConversation();
    }

    /**
     * Runs after each IM login: puts the system conversation on top when the kit does not hold it
     * yet, then rebuilds the notice conversations.
     */
    public void init() {
        if (AppManager.getInstance().getImManager().imKit.getConversationService().getCustomViewConversationByConversationId(systemConversationId) == null) {
            createSystemConversation("{\"content\":\"\",\"unread\":0}");
        }
        refreshConversations();
    }

    /**
     * The summary is read from recentGreats after the load call. If the list is still empty,
     * nothing is pushed: no conversation is created, and an existing one keeps its old content.
     */
    private void refreshGreatConversation() {
        AppManager.getInstance().getImClient().loadGreatItems();
        if (recentGreats.size() > 0) {
            JSONObject greatJson = new JSONObject();
            String greatContent = "";
            // Joins sender names with commas, newest first. Example: recentGreats holding "A" then
            // "B" with 3 unread gives content "A,B", unread 3 and count 2.
            for (int i = 0; i < recentGreats.size(); i++) {
                greatContent += recentGreats.get(i).fromUserName;
                if (i != recentGreats.size() - 1) {
                    greatContent += ",";
                }
            }
            // On a JSONException, the conversation stays as it was.
            try {
                greatJson.put("content", greatContent);
                greatJson.put("unread", unreadGreatCount);
                greatJson.put("count", recentGreats.size());
                updateGreatConversation(greatJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as refreshGreatConversation, over recentFollows and unreadFollowCount.
     */
    private void refreshFollowConversation() {
        AppManager.getInstance().getImClient().loadFollowItems();
        if (recentFollows.size() > 0) {
            JSONObject followJson = new JSONObject();
            String followContent = "";
            for (int i = 0; i < recentFollows.size(); i++) {
                followContent += recentFollows.get(i).fromUserName;
                if (i != recentFollows.size() - 1) {
                    followContent += ",";
                }
            }
            try {
                followJson.put("content", followContent);
                followJson.put("unread", unreadFollowCount);
                followJson.put("count", recentFollows.size());
                updateFollowConversation(followJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as refreshGreatConversation, over recentFocus and unreadFocusCount.
     */
    private void refreshFocusConversation() {
        AppManager.getInstance().getImClient().loadFocusItems();
        if (recentFocus.size() > 0) {
            JSONObject focusJson = new JSONObject();
            String focusContent = "";
            for (int i = 0; i < recentFocus.size(); i++) {
                focusContent += recentFocus.get(i).fromUserName;
                if (i != recentFocus.size() - 1) {
                    focusContent += ",";
                }
            }
            try {
                focusJson.put("content", focusContent);
                focusJson.put("unread", unreadFocusCount);
                focusJson.put("count", recentFocus.size());
                updateFocusConversation(focusJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as refreshGreatConversation, over recentHellos and unreadHelloCount.
     */
    private void refreshHelloConversation() {
        AppManager.getInstance().getImClient().loadHelloItems();
        if (recentHellos.size() > 0) {
            JSONObject helloJson = new JSONObject();
            String helloContent = "";
            for (int i = 0; i < recentHellos.size(); i++) {
                helloContent += recentHellos.get(i).fromUserName;
                if (i != recentHellos.size() - 1) {
                    helloContent += ",";
                }
            }
            try {
                helloJson.put("content", helloContent);
                helloJson.put("unread", unreadHelloCount);
                helloJson.put("count", recentHellos.size());
                updateHelloConversation(helloJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new model, pushes it to the conversation service and pins it to the top. It
     * replaces any earlier greatConversationModel, so later updates go through this instance.
     */
    public void createGreatConversation(String result) {
        greatConversationModel = new YWCustomConversationUpdateModel();
        greatConversationModel.setIdentity(greatConversationId);
        greatConversationModel.setContent(result);
        // Stamped with the current time in milliseconds since the epoch.
        greatConversationModel.setLastestTime(new Date().getTime());

        IYWConversationService conversationService = AppManager.getInstance().getImManager().imKit.getConversationService();
        if (conversationService.getCustomViewConversationByConversationId(greatConversationId) == null) {
            conversationService.updateOrCreateCustomViewConversation(greatConversationModel);
        } else {
            conversationService.updateOrCreateCustomViewConversation(greatConversationModel);
        }
        // Pinning looks the conversation up again by id, so it must run after the update call.
        // Pinning happens only on creation, never on later updates.
        conversationService.setTopConversation(conversationService.getCustomViewConversationByConversationId(greatConversationId));
    }

    /**
     * The first call creates and pins the conversation. Later calls reuse the same model, replace
     * its content and timestamp, and push it again without re-pinning.
     */
    public void updateGreatConversation(String result) {
        if (greatConversationModel == null) {
            createGreatConversation(result);
        } else {
            greatConversationModel.setContent(result);
            greatConversationModel.setLastestTime(new Date().getTime());
            AppManager.getInstance().getImManager().imKit.getConversationService().updateOrCreateCustomViewConversation(greatConversationModel);
        }
    }

    /**
     * Same steps as createGreatConversation, under followConversationId.
     */
    public void createFollowConversation(String result) {
        followConversationModel = new YWCustomConversationUpdateModel();
        followConversationModel.setIdentity(followConversationId);
        followConversationModel.setContent(result);
        followConversationModel.setLastestTime(new Date().getTime());

        IYWConversationService conversationService = AppManager.getInstance().getImManager().imKit.getConversationService();
        if (conversationService.getCustomViewConversationByConversationId(followConversationId) == null) {
            conversationService.updateOrCreateCustomViewConversation(followConversationModel);
        } else {
            conversationService.updateOrCreateCustomViewConversation(followConversationModel);
        }
        conversationService.setTopConversation(conversationService.getCustomViewConversationByConversationId(followConversationId));
    }

    /**
     * Same create-or-update rule as updateGreatConversation.
     */
    public void updateFollowConversation(String result) {
        if (followConversationModel == null) {
            createFollowConversation(result);
        } else {
            followConversationModel.setContent(result);
            followConversationModel.setLastestTime(new Date().getTime());
            AppManager.getInstance().getImManager().imKit.getConversationService().updateOrCreateCustomViewConversation(followConversationModel);
        }
    }

    /**
     * Same steps as createGreatConversation, under focusConversationId.
     */
    public void createFocusConversation(String result) {
        focusConversationModel = new YWCustomConversationUpdateModel();
        focusConversationModel.setIdentity(focusConversationId);
        focusConversationModel.setContent(result);
        focusConversationModel.setLastestTime(new Date().getTime());

        IYWConversationService conversationService = AppManager.getInstance().getImManager().imKit.getConversationService();
        if (conversationService.getCustomViewConversationByConversationId(focusConversationId) == null) {
            conversationService.updateOrCreateCustomViewConversation(focusConversationModel);
        } else {
            conversationService.updateOrCreateCustomViewConversation(focusConversationModel);
        }
        conversationService.setTopConversation(conversationService.getCustomViewConversationByConversationId(focusConversationId));
    }

    /**
     * Same create-or-update rule as updateGreatConversation.
     */
    public void updateFocusConversation(String result) {
        if (focusConversationModel == null) {
            createFocusConversation(result);
        } else {
            focusConversationModel.setContent(result);
            focusConversationModel.setLastestTime(new Date().getTime());
            AppManager.getInstance().getImManager().imKit.getConversationService().updateOrCreateCustomViewConversation(focusConversationModel);
        }
    }

    /**
     * Same steps as createGreatConversation, under helloConversationId.
     */
    public void createHelloConversation(String result) {
        helloConversationModel = new YWCustomConversationUpdateModel();
        helloConversationModel.setIdentity(helloConversationId);
        helloConversationModel.setContent(result);
        helloConversationModel.setLastestTime(new Date().getTime());

        IYWConversationService conversationService = AppManager.getInstance().getImManager().imKit.getConversationService();
        if (conversationService.getCustomViewConversationByConversationId(helloConversationId) == null) {
            conversationService.updateOrCreateCustomViewConversation(helloConversationModel);
        } else {
            conversationService.updateOrCreateCustomViewConversation(helloConversationModel);
        }
        conversationService.setTopConversation(conversationService.getCustomViewConversationByConversationId(helloConversationId));
    }

    /**
     * Same create-or-update rule as updateGreatConversation.
     */
    public void updateHelloConversation(String result) {
        if (helloConversationModel == null) {
            createHelloConversation(result);
        } else {
            helloConversationModel.setContent(result);
            helloConversationModel.setLastestTime(new Date().getTime());
            AppManager.getInstance().getImManager().imKit.getConversationService().updateOrCreateCustomViewConversation(helloConversationModel);
        }
    }

    /**
     * Same steps as the other create methods. It must run before updateSystemConversation has any
     * effect.
     */
    public void createSystemConversation(String result) {
        Log.i("XddImManager", "addSystemCustomViewConversation:1");
        systemConversationModel = new YWCustomConversationUpdateModel();
        systemConversationModel.setIdentity(systemConversationId);
        systemConversationModel.setContent(result);
        systemConversationModel.setLastestTime(new Date().getTime());

        IYWConversationService conversationService = AppManager.getInstance().getImManager().imKit.getConversationService();
        if (conversationService.getCustomViewConversationByConversationId(systemConversationId) == null) {
            conversationService.updateOrCreateCustomViewConversation(systemConversationModel);
            Log.i("XddImManager", "addSystemCustomViewConversation:2");
        } else {
            conversationService.updateOrCreateCustomViewConversation(systemConversationModel);
            Log.i("XddImManager", "addSystemCustomViewConversation:2");
        }
        conversationService.setTopConversation(conversationService.getCustomViewConversationByConversationId(systemConversationId));
    }

    /**
     * Unlike the other update methods, this never creates the conversation. Until
     * createSystemConversation has run, calls are ignored.
     */
    public void updateSystemConversation(String result) {
        if (systemConversationModel != null) {
            systemConversationModel.setContent(result);
            systemConversationModel.setLastestTime(new Date().getTime());
            AppManager.getInstance().getImManager().imKit.getConversationService().updateOrCreateCustomViewConversation(systemConversationModel);
        }
    }


    /**
     * Only subtype 66 with a custom body whose transparent flag is 1 is parsed. Other subtype-66
     * pushes are dropped without notice, and every other subtype goes to commonListener.
     */
    @Override
    public void onPushMessage(IYWContact contact, YWMessage message) {
        // 66: custom transparent message
        if (message.getSubType() == 66) {
            if (message.getMessageBody() instanceof YWCustomMessageBody) {
                YWCustomMessageBody messageBody = (YWCustomMessageBody) message.getMessageBody();
                if (messageBody.getTransparentFlag() == 1) {
                    String content = messageBody.getContent();
                    Log.i("XddImManager", "get transparent message:" + content+" time:"+message.getTime());
                    try {
                        // The content must be a JSON object with a string "type". Each getString,
                        // getInt and getBoolean throws when its key is missing or of the wrong
                        // type, so one bad field drops the whole push before anything is stored.
                        // An unrecognised type is ignored.
                        JSONObject contentObject = new JSONObject(content);
                        if (contentObject.getString("type").equals("great")) {
                            GreatImInfo greatItem = new GreatImInfo();
                            greatItem.feedsId = contentObject.getString("feedsid");
                            greatItem.fromId = contentObject.getString("from");
                            greatItem.fromUserImg = contentObject.getString("img");
                            greatItem.fromUserName = contentObject.getString("name");
                            greatItem.count = contentObject.getInt("count");
                            greatItem.feedsImage = contentObject.getString("feedsimg");
                            greatItem.feedsContent = contentObject.getString("feedscontent");
                            // The item time comes from the message, not from the device clock.
                            greatItem.time = message.getTime();
                            greatItem.isNew = true;
                            addGreatItem(greatItem);
                        } else if (contentObject.getString("type").equals("follow")) {
                            FollowImInfo followItem = new FollowImInfo();
                            followItem.feedsId = contentObject.getString("feedsid");
                            followItem.followString = contentObject.getString("follow");
                            followItem.fromId = contentObject.getString("from");
                            followItem.fromUserImg = contentObject.getString("img");
                            followItem.fromUserName = contentObject.getString("name");
                            followItem.feedsContent = contentObject.getString("feedscontent");
                            followItem.feedsImage = contentObject.getString("feedsimg");
                            followItem.time = message.getTime();
                            followItem.isNew = true;
                            // "followto" is the only optional key; without it, followToStr keeps
                            // its default.
                            if (contentObject.has("followto")) {
                                followItem.followToStr = contentObject.getString("followto");
                            }
                            addFollowItem(followItem);
                        } else if (contentObject.getString("type").equals("hello")) {
                            HelloImInfo helloItem = new HelloImInfo();
                            helloItem.fromId = contentObject.getString("from");
                            helloItem.fromUserImg = contentObject.getString("img");
                            helloItem.fromUserName = contentObject.getString("name");
                            helloItem.helloString = contentObject.getString("info");
                            helloItem.operated = false;
                            helloItem.isNew = true;
                            helloItem.time = message.getTime();
                            addHelloItem(helloItem);
                        } else if (contentObject.getString("type").equals("focus")) {
                            FocusImInfo focusItem = new FocusImInfo();
                            focusItem.fromId = contentObject.getString("from");
                            focusItem.fromUserName = contentObject.getString("name");
                            focusItem.fromUserImg = contentObject.getString("img");
                            focusItem.fromUserSex = contentObject.getString("sex");
                            focusItem.fromUserBirthday = contentObject.getString("birthday");
                            focusItem.isNew = true;
                            focusItem.time = message.getTime();
                            focusItem.focus = contentObject.getBoolean("focus");
                            addFocusItem(focusItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }else{
            // Any non-66 push triggers onCommonMessage, whatever its body. The listener receives
            // no message data.
            Log.i("XddImManager", "get common message:" + message.getSubType());
            if(commonListener!=null){
                commonListener.onCommonMessage();
            }
        }
    }

    /**
     * Counters go back to zero only through the clear*Unread methods, so this stays true until the
     * matching list is opened from the conversation list.
     */
    public boolean hasUnread() {
        if (unreadGreatCount != 0) {
            return true;
        }
        if (unreadFollowCount != 0) {
            return true;
        }
        if (unreadHelloCount != 0) {
            return true;
        }
        if (unreadFocusCount != 0) {
            return true;
        }

        return false;
    }

    //====great
    public LinkedList<GreatImInfo> greatItems = new LinkedList<>();
    /**
     * Holds at most two items from distinct senders, newest sender first. It feeds the
     * comma-joined conversation content.
     */
    public LinkedList<GreatImInfo> recentGreats = new LinkedList<>();
    //Great监听器
    public GreatListener greatListener = null;
    /**
     * Incremented once per received push, including repeats from the same sender, so it can exceed
     * recentGreats.size().
     */
    public int unreadGreatCount = 0;

    public interface GreatListener {
        void onGreatChanged();
    }

    /**
     * Order of steps: insert newest-first into greatItems (no cap, no de-duplication), persist,
     * notify, update the recent list and counter, then push the summary.
     */
    private void addGreatItem(GreatImInfo greatItem) {
        greatItems.addFirst(greatItem);
        AppManager.getInstance().getImClient().saveGreatItem(greatItem);
        // The listener runs before the counter and summary change, so reading unreadGreatCount
        // inside onGreatChanged still gives the old value.
        if (greatListener != null) {
            greatListener.onGreatChanged();
        }
        boolean existUser = false;
        for (int i = 0; i < recentGreats.size(); i++) {
            GreatImInfo recentItem = recentGreats.get(i);
            if (greatItem.fromId.equals(recentItem.fromId)) {
                existUser = true;
                break;
            }
        }
        // A sender already in the list keeps its place and its older item. Example: with recent
        // [B, A], a push from C gives [C, B], and a push from B leaves [B, A].
        if (!existUser) {
            // Dropping the oldest entry before adding keeps the list at two entries.
            if (recentGreats.size() >= 2) {
                recentGreats.removeLast();
            }
            recentGreats.addFirst(greatItem);
        }
        unreadGreatCount++;
        JSONObject greatJson = new JSONObject();
        String greatContent = "";
        for (int i = 0; i < recentGreats.size(); i++) {
            greatContent += recentGreats.get(i).fromUserName;
            if (i != recentGreats.size() - 1) {
                greatContent += ",";
            }
        }
        try {
            greatJson.put("content", greatContent);
            greatJson.put("unread", unreadGreatCount);
            greatJson.put("count", recentGreats.size());
            updateGreatConversation(greatJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the summary even when recentGreats is empty, giving content "" and count 0. If no
     * conversation exists yet, this creates and pins one.
     */
    public void clearGreatUnread() {
        unreadGreatCount = 0;
        JSONObject greatJson = new JSONObject();
        String greatContent = "";
        for (int i = 0; i < recentGreats.size(); i++) {
            greatContent += recentGreats.get(i).fromUserName;
            if (i != recentGreats.size() - 1) {
                greatContent += ",";
            }
        }
        try {
            greatJson.put("content", greatContent);
            greatJson.put("unread", unreadGreatCount);
            greatJson.put("count", recentGreats.size());
            updateGreatConversation(greatJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //====follow
    public LinkedList<FollowImInfo> followItems = new LinkedList<>();
    /**
     * At most two distinct senders, under the same rules as recentGreats.
     */
    public LinkedList<FollowImInfo> recentFollows = new LinkedList<>();
    //Follow监听器
    public FollowListener followListener = null;
    /**
     * Incremented once per follow push, including repeats from the same sender.
     */
    public int unreadFollowCount = 0;

    public interface FollowListener {
        void onFollowChanged();
    }

    /**
     * Same steps and ordering as addGreatItem, for follows.
     */
    private void addFollowItem(FollowImInfo followItem) {
        followItems.addFirst(followItem);
        AppManager.getInstance().getImClient().saveFollowItem(followItem);
        if (followListener != null) {
            followListener.onFollowChanged();
        }
        boolean existUser = false;
        for (int i = 0; i < recentFollows.size(); i++) {
            FollowImInfo recentItem = recentFollows.get(i);
            if (followItem.fromId.equals(recentItem.fromId)) {
                existUser = true;
                break;
            }
        }
        if (!existUser) {
            if (recentFollows.size() >= 2) {
                recentFollows.removeLast();
            }
            recentFollows.addFirst(followItem);
        }
        unreadFollowCount++;
        JSONObject followJson = new JSONObject();
        String followContent = "";
        for (int i = 0; i < recentFollows.size(); i++) {
            followContent += recentFollows.get(i).fromUserName;
            if (i != recentFollows.size() - 1) {
                followContent += ",";
            }
        }
        try {
            followJson.put("content", followContent);
            followJson.put("unread", unreadFollowCount);
            followJson.put("count", recentFollows.size());
            updateFollowConversation(followJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as clearGreatUnread, including on an empty recent list.
     */
    public void clearFollowUnread() {
        unreadFollowCount = 0;
        JSONObject followJson = new JSONObject();
        String followContent = "";
        for (int i = 0; i < recentFollows.size(); i++) {
            followContent += recentFollows.get(i).fromUserName;
            if (i != recentFollows.size() - 1) {
                followContent += ",";
            }
        }
        try {
            followJson.put("content", followContent);
            followJson.put("unread", unreadFollowCount);
            followJson.put("count", recentFollows.size());
            updateFollowConversation(followJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //====hello
    public LinkedList<HelloImInfo> helloItems = new LinkedList<>();
    /**
     * At most two distinct senders, under the same rules as recentGreats.
     */
    public LinkedList<HelloImInfo> recentHellos = new LinkedList<>();
    //Hello监听器
    public HelloListener helloListener = null;
    public int unreadHelloCount = 0;

    public interface HelloListener {
        void onHelloChanged();
    }

    /**
     * Unlike the other kinds, a new hello replaces any earlier one from the same sender.
     * helloItems therefore holds one entry per sender, with the latest at the front.
     */
    private void addHelloItem(HelloImInfo helloItem) {

        for (int i = 0; i < helloItems.size(); i++) {
            HelloImInfo tempHelloItem = helloItems.get(i);
            if (helloItem.fromId.equals(tempHelloItem.fromId)) {
                // Only the first match is removed. One entry per sender holds only while every
                // addition goes through this method.
                helloItems.remove(i);
                break;
            }
        }

        helloItems.addFirst(helloItem);
        AppManager.getInstance().getImClient().saveHelloItem(helloItem);
        if (helloListener != null) {
            helloListener.onHelloChanged();
        }
        boolean existUser = false;
        for (int i = 0; i < recentHellos.size(); i++) {
            HelloImInfo recentItem = recentHellos.get(i);
            if (helloItem.fromId.equals(recentItem.fromId)) {
                existUser = true;
                break;
            }
        }
        if (!existUser) {
            if (recentHellos.size() >= 2) {
                recentHellos.removeLast();
            }
            recentHellos.addFirst(helloItem);
        }
        // Still incremented when the sender replaced an earlier hello, so the count is per push,
        // not per sender.
        unreadHelloCount++;
        JSONObject helloJson = new JSONObject();
        String helloContent = "";
        for (int i = 0; i < recentHellos.size(); i++) {
            helloContent += recentHellos.get(i).fromUserName;
            if (i != recentHellos.size() - 1) {
                helloContent += ",";
            }
        }
        try {
            helloJson.put("content", helloContent);
            helloJson.put("unread", unreadHelloCount);
            helloJson.put("count", recentHellos.size());
            updateHelloConversation(helloJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as clearGreatUnread, including on an empty recent list.
     */
    public void clearHelloUnread() {
        unreadHelloCount = 0;
        JSONObject helloJson = new JSONObject();
        String helloContent = "";
        for (int i = 0; i < recentHellos.size(); i++) {
            helloContent += recentHellos.get(i).fromUserName;
            if (i != recentHellos.size() - 1) {
                helloContent += ",";
            }
        }
        try {
            helloJson.put("content", helloContent);
            helloJson.put("unread", unreadHelloCount);
            helloJson.put("count", recentHellos.size());
            updateHelloConversation(helloJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //====focus
    public LinkedList<FocusImInfo> focusItems = new LinkedList<>();
    /**
     * At most two distinct senders, under the same rules as recentGreats.
     */
    public LinkedList<FocusImInfo> recentFocus = new LinkedList<>();
    //focus监听器
    public FocusListener focusListener = null;
    public int unreadFocusCount = 0;

    public interface FocusListener {
        void onFocusChanged();
    }

    /**
     * Same steps and ordering as addGreatItem, for focus pushes.
     */
    private void addFocusItem(FocusImInfo focusItem) {
        focusItems.addFirst(focusItem);
        AppManager.getInstance().getImClient().saveFocusItem(focusItem);
        if (focusListener != null) {
            focusListener.onFocusChanged();
        }
        boolean existUser = false;
        for (int i = 0; i < recentFocus.size(); i++) {
            FocusImInfo recentItem = recentFocus.get(i);
            if (focusItem.fromId.equals(recentItem.fromId)) {
                existUser = true;
                break;
            }
        }
        if (!existUser) {
            if (recentFocus.size() >= 2) {
                recentFocus.removeLast();
            }
            recentFocus.addFirst(focusItem);
        }
        unreadFocusCount++;
        JSONObject focusJson = new JSONObject();
        String focusContent = "";
        for (int i = 0; i < recentFocus.size(); i++) {
            focusContent += recentFocus.get(i).fromUserName;
            if (i != recentFocus.size() - 1) {
                focusContent += ",";
            }
        }
        try {
            focusJson.put("content", focusContent);
            focusJson.put("unread", unreadFocusCount);
            focusJson.put("count", recentFocus.size());
            updateFocusConversation(focusJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same behaviour as clearGreatUnread, including on an empty recent list.
     */
    public void clearFocusUnread() {
        unreadFocusCount = 0;
        JSONObject focusJson = new JSONObject();
        String focusContent = "";
        for (int i = 0; i < recentFocus.size(); i++) {
            focusContent += recentFocus.get(i).fromUserName;
            if (i != recentFocus.size() - 1) {
                focusContent += ",";
            }
        }
        try {
            focusJson.put("content", focusContent);
            focusJson.put("unread", unreadFocusCount);
            focusJson.put("count", recentFocus.size());
            updateFocusConversation(focusJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fired for every push whose subtype is not 66.
     */
    public interface CommonMessageListener {
        void onCommonMessage();
    }
}
