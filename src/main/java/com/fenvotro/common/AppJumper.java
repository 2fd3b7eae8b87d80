/*
 * Turns a jump URL into a screen change. parseUrlType splits off the scheme and treats "http" as a
 * web page. For an "app" URL it hands the rest to analyseAppPath, which sets jumpType and, for
 * two-segment paths, jumpId. doJump and doJumpForResult then switch on jumpType to build an Intent
 * for the matching activity and start it from the stored activity; the second passes a request
 * code. The parsed type stays in the instance, so later calls skip parsing unless the type is
 * still jumpType_null.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.discovery.FeedsDetailActivity;
import com.fenvotro.discovery.NearbyPersonActivity;
import com.fenvotro.discovery.ThemeDetailActivity;
import com.fenvotro.discovery.ToolsActivity;
import com.fenvotro.discovery.XDDynamicActivity;
import com.fenvotro.yuezan.CommonWebViewActivity;
import com.fenvotro.yuezan.NewsDetailActivity;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.PermissionUtil;
import com.fenvotro.yuezan.UserActivity;

public class AppJumper {
    public static final String LOG_TAG = AppJumper.class.getSimpleName();

    /**
     * The raw jump URL. It is parsed lazily, and for web jumps it is passed on unchanged as the
     * page address.
     */
    private String url = null;
    /**
     * Every Intent is built from this and every target is started through it, so it must be
     * non-null before a jump.
     */
    private Activity activity = null;
    /**
     * Optional page title, forwarded only by the web and tools_id jumps; null leaves the "title"
     * key out.
     */
    private String title = null;

    /**
     * Destinations a URL can resolve to. jumpType_null means both "not parsed yet" and "nothing to
     * open", so a URL that resolves to it is parsed again on every jump call.
     */
    private enum JumpType {
        jumpType_null,
        jumpType_web,
        jumpType_news_id,
        jumpType_tools,
        jumpType_tools_id,
        jumpType_topic_id,
        jumpType_feeds_id,
        jumpType_user_id,

        jumpType_nearby,
        jumpType_dynamic,
    }

    private JumpType jumpType = JumpType.jumpType_null;
    /**
     * Id from the second path segment. It stays -1 until a two-segment app path is parsed, and it
     * is set even when the first segment is unknown.
     */
    private long jumpId = -1;

    /**
     * Nothing is parsed here; parsing waits for the first doJump or doJumpForResult call.
     */
    public AppJumper(Activity activity, String jumpUrl) {
        this.activity = activity;
        this.url = jumpUrl;
    }

    public AppJumper(Activity activity, String jumpUrl, String title) {
        this.activity = activity;
        this.url = jumpUrl;
        this.title = title;
    }

    /**
     * Starts the target with startActivity. Its cases match doJumpForResult one for one, so a new
     * destination or extra has to be added to both methods.
     */
    public void doJump() {
        Log.i(LOG_TAG, "doJump,url:" + url);
        // Parses only when no type is cached, so repeated calls on one instance reuse the first
        // result.
        if (jumpType == JumpType.jumpType_null) {
            parseUrlType();
        }
        Log.i(LOG_TAG, "jumptype:" + jumpType + " id:" + jumpId);
        // An unrecognised URL ends here with nothing started; the log line above is the only
        // trace.
        if (jumpType != JumpType.jumpType_null) {
            switch (jumpType) {
                // Web links open CommonWebViewActivity with the original url. All extras go into a
                // nested Bundle stored under the "bundle" key rather than as top-level extras.
                case jumpType_web: {
                    Intent intent = new Intent();
                    intent.setClass(activity, CommonWebViewActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", url);
                    bundle.putString("name","commonjump");
                    bundle.putBoolean("notshowshare", false);
                    if (title != null) {
                        bundle.putString("title", title);
                    }

                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                    break;
                }
                // Tool pages also use the web view, but the address comes from the API base URL
                // and jumpId instead of url, and isTools is set.
                case jumpType_tools_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, CommonWebViewActivity.class);

                    Bundle bundle = new Bundle();
                    String jumpUrl = AppManager.getInstance().getApiUrls().baseUrl + "/tools/view/" + jumpId;
                    // The game id and zone are appended only when both are non-null, id first and
                    // then zone. For example, jumpId 7 with id "3" and zone "5" gives baseUrl +
                    // "/tools/view/7/3/5", while a null zone leaves baseUrl + "/tools/view/7".
                    if(AppManager.getInstance().getUserDbHelper().userGameZone != null &&
                            AppManager.getInstance().getUserDbHelper().userGameId != null){
                        jumpUrl = jumpUrl + "/" + AppManager.getInstance().getUserDbHelper().userGameId;
                        jumpUrl = jumpUrl + "/" + AppManager.getInstance().getUserDbHelper().userGameZone;
                    }
                    bundle.putString("weburl", jumpUrl);
                    bundle.putString("name","commonjump");
                    bundle.putBoolean("notshowshare", false);
                    bundle.putBoolean("isTools",true);
                    if (title != null) {
                        bundle.putString("title", title);
                    }

                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                    break;
                }
                case jumpType_news_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, NewsDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("openonlyid", true);
                    // The news id goes in as an int; the cast keeps only the low 32 bits of
                    // jumpId.
                    bundle.putInt("newsid", (int) jumpId);

                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                    break;
                }
                // Unlike the nested-bundle cases, putExtras copies topic_id to the top level of
                // the Intent.
                case jumpType_topic_id: {
                    Intent intent = new Intent(activity, ThemeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("topic_id", (int) jumpId);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                }
                case jumpType_feeds_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, FeedsDetailActivity.class);

                    Bundle bundle = new Bundle();
                    // The feed id travels as a string, with fixed text for the author name and
                    // image because the URL carries only the id.
                    bundle.putString("feedsid", String.valueOf(jumpId));
                    bundle.putString("feedsusername", "未获取");
                    bundle.putString("feedsuserimage", "未获取");

                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                    break;
                }
                case jumpType_user_id: {
                    //个人信息页面
                    if (Long.parseLong(AppManager.getInstance().getUserDbHelper().userId) == jumpId) {
                        Intent intent = new Intent();
                        intent.setClass(activity, UserActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, OtherUserProfileActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("userid", String.valueOf(jumpId));

                        intent.putExtra("bundle", bundle);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case jumpType_nearby:
                    // Nearby users open only when PermissionUtil.checkLocationPermission returns
                    // true; otherwise the call ends without starting anything.
                    if (PermissionUtil.checkLocationPermission(activity)) {
                        Intent intent = new Intent(activity, NearbyPersonActivity.class);
                        Bundle bundle = new Bundle();
                        // The bundle is empty, so putExtras adds nothing; the dynamic and tools
                        // cases do the same.
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                    break;
                case jumpType_dynamic: {
                    Intent intent = new Intent(activity, XDDynamicActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                }
                case jumpType_tools: {
                    Intent intent = new Intent(activity, ToolsActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                }
                default:;
            }
        }
    }

    private void analyseAppPath(String jumpPath) {
        Log.i(LOG_TAG, "analysisAppJumpType,path:" + jumpPath);

        // String.split drops trailing empty strings, so "news/42/" still yields two segments.
        String[] paths = jumpPath.split("/");
        if (paths.length == 1) {
            if (paths[0].equals("tools")) {
                jumpType = JumpType.jumpType_tools;
            } else if (paths[0].equals("nearby_users")) {
                jumpType = JumpType.jumpType_nearby;
            } else if (paths[0].equals("user_events")) {
                jumpType = JumpType.jumpType_dynamic;
            } else {
                Log.i(LOG_TAG, "unknown jumptype,jumpurl:" + url
                        + " jumppath:" + jumpPath);
            }
        } else if (paths.length == 2) {
            // The id is parsed before the name is checked. An unknown name therefore still updates
            // jumpId, and a non-numeric second segment makes Long.parseLong throw
            // NumberFormatException out to the caller of doJump.
            jumpId = Long.parseLong(paths[1]);
            if (paths[0].equals("news")) {
                jumpType = JumpType.jumpType_news_id;
            } else if (paths[0].equals("tool")) {
                jumpType = JumpType.jumpType_tools_id;
            } else if (paths[0].equals("topic")) {
                jumpType = JumpType.jumpType_topic_id;
            } else if (paths[0].equals("feeds")) {
                jumpType = JumpType.jumpType_feeds_id;
            } else if (paths[0].equals("user")) {
                jumpType = JumpType.jumpType_user_id;
            } else if (paths[0].equals("null")) {
                jumpType = JumpType.jumpType_null;
            } else {
                Log.i(LOG_TAG, "unknown jumptype,jumpurl:" + url
                        + " jumppath:" + jumpPath + " id:" + jumpId);
            }
        } else {
            Log.i(LOG_TAG, "unsupport jumptype,jumpurl:" + url
                    + " jumppath:" + jumpPath);
        }
    }

    /**
     * Splits url on "://" to find the scheme. Only "http" and "app" lead to a jump; any other
     * scheme is logged and leaves jumpType unchanged.
     */
    private void parseUrlType() {
        String[] splits = url.split("://");

        // A URL without exactly one "://" is only logged here; the checks below still run on
        // whatever split returned.
        if (splits.length != 2) {
            Log.i(LOG_TAG, "unknow jumpurl,cannot split to 2,jumpurl:" + url);
        }

        Log.i(LOG_TAG, "jump split,jumpurl:" + url + " first type:" + splits[0]);
        if (splits[0].equals("http")) {
            jumpType = JumpType.jumpType_web;
        } else if (splits[0].equals("app")) {
            analyseAppPath(splits[1]);
        } else {
            Log.i(LOG_TAG, "unknow jumpurl type,jumpurl:" + url);
        }
    }

    /**
     * Same dispatch as doJump, but each target starts with startActivityForResult, so its result
     * returns to activity's onActivityResult under requestCode.
     */
    public void doJumpForResult(int requestCode) {
        Log.i(LOG_TAG, "doJump,url:" + url);
        // Shares the cached jumpType with doJump, so calling both on one instance parses the URL
        // once.
        if (jumpType == JumpType.jumpType_null) {
            parseUrlType();
        }
        Log.i(LOG_TAG, "jumptype:" + jumpType + " id:" + jumpId);
        if (jumpType != JumpType.jumpType_null) {
            switch (jumpType) {
                case jumpType_web: {
                    Intent intent = new Intent();
                    intent.setClass(activity, CommonWebViewActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", url);
                    bundle.putString("name","commonjump");
                    bundle.putBoolean("notshowshare", false);
                    if (title != null) {
                        bundle.putString("title", title);
                    }

                    intent.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_tools_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, CommonWebViewActivity.class);

                    Bundle bundle = new Bundle();
                    String jumpUrl = AppManager.getInstance().getApiUrls().baseUrl + "/tools/view/" + jumpId;
                    if(AppManager.getInstance().getUserDbHelper().userGameZone != null &&
                            AppManager.getInstance().getUserDbHelper().userGameId != null){
                        jumpUrl = jumpUrl + "/" + AppManager.getInstance().getUserDbHelper().userGameId;
                        jumpUrl = jumpUrl + "/" + AppManager.getInstance().getUserDbHelper().userGameZone;
                    }
                    bundle.putString("weburl", jumpUrl);
                    bundle.putString("name","commonjump");
                    bundle.putBoolean("notshowshare", false);
                    bundle.putBoolean("isTools",true);
                    if (title != null) {
                        bundle.putString("title", title);
                    }

                    intent.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_news_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, NewsDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("openonlyid", true);
                    bundle.putInt("newsid", (int) jumpId);

                    intent.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_topic_id: {
                    Intent intent = new Intent(activity, ThemeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("topic_id", (int) jumpId);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_feeds_id: {
                    Intent intent = new Intent();
                    intent.setClass(activity, FeedsDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("feedsid", String.valueOf(jumpId));
                    bundle.putString("feedsusername", "未获取");
                    bundle.putString("feedsuserimage", "未获取");

                    intent.putExtra("bundle", bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_user_id: {
                    //个人信息页面
                    if (Long.parseLong(AppManager.getInstance().getUserDbHelper().userId) == jumpId) {
                        Intent intent = new Intent();
                        intent.setClass(activity, UserActivity.class);
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, OtherUserProfileActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("userid", String.valueOf(jumpId));

                        intent.putExtra("bundle", bundle);
                        activity.startActivityForResult(intent, requestCode);
                    }
                    break;
                }
                case jumpType_nearby:
                    // Without location permission no activity starts, so the caller receives no
                    // result for requestCode.
                    if (PermissionUtil.checkLocationPermission(activity)) {
                        Intent intent = new Intent(activity, NearbyPersonActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, requestCode);
                    }
                    break;
                case jumpType_dynamic: {
                    Intent intent = new Intent(activity, XDDynamicActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                case jumpType_tools: {
                    Intent intent = new Intent(activity, ToolsActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, requestCode);
                    break;
                }
                default:;
            }
        }
    }
}
