/*
 * Posts user text as a JSON body {"content": ...} to relay or comment endpoints through the native
 * HTTP layer. Each method first requires a user token, builds its URL from an ApiUrls base plus
 * path segments, and passes the request to httpPostRequest with the caller's event listener, which
 * receives the result. The return value is the native request handle, or -1 when there is no
 * token, the type is not recognised, or the JSON body cannot be built.
 */
package com.fenvotro.core;

import android.util.Log;

import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayRequester {
    public enum RelayCtype {
        YzRelayCtype_news,
        YzRelayCtype_feeds,
        YzRelayCtype_tools
    }

    public long postRelay(RelayCtype ctype, int id, String inputContent, YzCommonEvent event) {
        // Without a stored user token, no request is made and -1 is returned.
        if (AppManager.getInstance().getUserDbHelper().userToken == null) {
            return -1;
        }

        String type = null;
        // Maps the type to a path segment. The enum has only these three values, so the else
        // branch is reached only for a null ctype.
        if (ctype == RelayCtype.YzRelayCtype_news) {
            type = "news/";
        } else if (ctype == RelayCtype.YzRelayCtype_feeds) {
            type = "feeds/";
        } else if (ctype == RelayCtype.YzRelayCtype_tools) {
            type = "tools/";
        } else {
            Log.i("YzRelayManager", "unknow ctype : " + ctype);
            return -1;
        }

        String baseRelayUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().relayName);
        // The URL is the relay base, then the segment, then the item id; for example, feeds with
        // id 12 give base + "feeds/12".
        String url = baseRelayUrl + type + id;
        JSONObject json = new JSONObject();

        try {
            json.put("content", inputContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        // The caller uses the handle to match the later event on its listener to this post.
        long handle = YzCommonNative.getCommon().httpPostRequest(url, json.toString(), event, false);
        return handle;
    }

    public long postRelayToId(RelayCtype ctype, int id, String inputContent, long cmtId, YzCommonEvent event) {
        if (AppManager.getInstance().getUserDbHelper().userToken == null) {
            return -1;
        }

        String type = null;
        if (ctype == RelayCtype.YzRelayCtype_news) {
            type = "news/";
        } else if (ctype == RelayCtype.YzRelayCtype_feeds) {
            type = "feeds/";
        } else if (ctype == RelayCtype.YzRelayCtype_tools) {
            type = "tools/";
        } else {
            Log.i("YzRelayManager", "unknow ctype : " + ctype);
            return -1;
        }

        String baseRelayUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().relayName);
        String url = baseRelayUrl + type + id;

        // cmtId -1 means no target comment; any other value is appended, so news, id 7 and cmtId
        // 15 give base + "news/7/15".
        if (cmtId != -1) {
            url += "/" + cmtId;
        }
        JSONObject json = new JSONObject();

        try {
            json.put("content", inputContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        long handle = YzCommonNative.getCommon().httpPostRequest(url, json.toString(), event, false);
        return handle;
    }

    public long postFeedContent(int id, String inputContent, YzCommonEvent event) {
        long handle = -1;

        if (AppManager.getInstance().getUserDbHelper().userToken == null) {
            return handle;
        }

        String url;
        String baseRelayUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().postCommentName);
        // Uses the comment base URL with the id appended directly and no type segment.
        url = baseRelayUrl + id;
        JSONObject json = new JSONObject();

        try {
            json.put("content", inputContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return handle;
        }

        handle = YzCommonNative.getCommon().httpPostRequest(url, json.toString(), event, false);
        return handle;
    }
}
