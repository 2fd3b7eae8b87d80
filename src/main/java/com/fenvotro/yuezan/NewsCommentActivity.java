/*
 * Shows the comment thread of one news item in a pull-to-refresh list and lets the user post a
 * reply to it. onCreate reads the news id, sends the first comment request and registers the
 * screen with the app router. Pull-to-refresh, load-more and the reload after a successful post
 * each send their own request and keep its task id in a separate field. The native layer calls
 * back into OnNativeHttpRequestCompleted or the error callbacks, which pick a branch by comparing
 * the task id with those fields. Those branches parse the JSON array into the shared comments list
 * and re-attach the adapter. Leaving through the title back button or the back key returns the
 * reply count and news id as the activity result, then the router pops the screen.
 */
package com.fenvotro.yuezan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.RelayRequester;
import com.fenvotro.discovery.CommentItem;
import com.fenvotro.discovery.CommentListAdapter;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, native-event listener and list-pull listener, so every request
 * it starts reports back to the callbacks below.
 */
public class NewsCommentActivity extends BaseStatusBarActivity
        implements View.OnClickListener, YzCommonEvent,XListView.IXListViewListener
{
    XListView listView = null;
    ListAdapter adapter = null;
    /**
     * Backing list handed to CommentListAdapter in onCreate. The first-load and load-more
     * responses append to it, while the reload and refresh responses clear it first.
     */
    List<CommentItem> comments;
    private Button backButton = null;
    /**
     * Each request-id field holds -1 until its request is sent. The response callbacks match an
     * incoming task id against these fields to decide how to handle it.
     */
    private long newsRequestId = -1;
    private String newsId = null;
    private EditText commentInput = null;
    /**
     * Also serves as the in-flight flag for posting: sendComment refuses a second post while this
     * is not -1, and both the success branch and the error callback set it back to -1.
     */
    private long postRequestId = -1;
    private TextView sendView = null;
    private boolean isLoading = false;
    private long reloadRequestId = -1;
    private long refreshRequestId = -1;
    /**
     * Counts the replies posted from this screen; it goes back to the caller under the key
     * addrelaycout when the screen closes.
     */
    private int replyCount = 0;
    private int greatCount = 0;
    private long loadMoreRequestId = -1;
    /**
     * Set for each content item from whether its data object has a praise key. Title items are
     * built with whatever value the previous content item left here.
     */
    private boolean hasPraise = false;
    /**
     * Paging cursor that every parsed content item overwrites, in all four list responses. After a
     * refresh it therefore points at the last item of the fresh first page.
     */
    private String lastCommentId = null;
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_news_comment);
        listView = (XListView) findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Load-more starts enabled. An empty response from any list request turns it off, and no
        // code in this class turns it back on.
        listView.setPullLoadEnable(true);
        // The list must exist before the adapter is built on the next line; otherwise the adapter
        // would receive null.
        initCommentList();
        adapter = new CommentListAdapter(this,comments);
        listView.setAdapter(adapter);

        sendView = (TextView) this.findViewById(R.id.button_talk_view);
        sendView.setOnClickListener(this);

        backButton = (Button) this.findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(this);
        // Replaces the send view's background with a fixed drawable resource.
        Drawable drawable_bt = this.getBaseContext().getResources().getDrawable(R.drawable.bbuton_go_comment2);
        sendView.setBackgroundDrawable(drawable_bt);
        commentInput = (EditText) this.findViewById(R.id.edittext_talk_view);
        // The send view is visible only while the input has focus. sendComment clears focus, so
        // the send view hides again after each send.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    sendView.setVisibility(View.VISIBLE);
                }else{
                    sendView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The caller must pass a Bundle extra named bundle that holds news_id. Without it,
        // getBundleExtra returns null and this line throws.
        newsId = getIntent().getBundleExtra("bundle").getString("news_id");

        // The list URL is the string getUrl returns for the comment endpoint with the news id
        // appended directly, so an id of 42 adds 42 with no separator. onRefresh and
        // refreshComments build the same URL.
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().newsCommentApi) + newsId;
        newsRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
        // Registers with the app router, which both back paths later ask to pop this screen.
        AppManager.getInstance().getAppRouter().addActivity(this);
    }
    /**
     * Creates the empty list. onCreate calls it once, before the adapter is built.
     */
    public void initCommentList(){
        comments = new ArrayList<>();
    }
    /**
     * Pull-to-refresh handler. Its reply lands in the refresh branch, which replaces the list and
     * stamps the refresh time.
     */
    @Override
    public void onRefresh() {
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().newsCommentApi) + newsId;
        refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }




    /**
     * Requests the page after lastCommentId. Before any content item has been parsed, the field is
     * null, and string concatenation puts the text null into the path.
     */
    @Override
    public void onLoadMore()
    {
        Log.d("MyFansActivity","我点击了加载更多");
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().newsCommentApi) + newsId + "/"+lastCommentId;
        loadMoreRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    /**
     * Called after a successful post. Its response goes to the reload branch, which replaces the
     * list; unlike a refresh, it does not stop the refresh indicator or set a refresh time.
     */
    public void  refreshComments()
    {
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().newsCommentApi) + newsId;
        reloadRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }
    /**
     * Routes a finished request by task id, checked in this order: first load, post, reload,
     * pull-refresh, load-more. A task id that matches none of them is ignored. All four list
     * branches read the same shape, a JSON array whose objects carry a type of title or content
     * plus a data object.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long taskId, String responseStr)
    {
        // The first load appends to the list without clearing it.
        if (newsRequestId == taskId){
            try
            {
                Log.i("MyfansActivity", "get comment:" + responseStr);
                // A parse error anywhere in this block is caught below. Items added before the
                // error stay in the list.
                JSONArray arr = new JSONArray(responseStr);
                // An empty array means there are no comments yet: the user is told, and load-more
                // is switched off.
                if(arr.length() == 0){
                    Toast.makeText(this,"还没有评论",Toast.LENGTH_SHORT).show();
                    listView.setPullLoadEnable(false);
                }
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject item = (JSONObject) arr.get(i);
                    String type = item.getString("type");
                    // A title entry becomes a CommentItem of type title, with empty id and user
                    // fields and the title text in the content position.
                    if(type.equals("title")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String title = CommonFunction.identity(dataObj.getString("title"));
                        CommentItem commentItem = new CommentItem("","title","","","","","",
                                "",title,hasPraise);
                        comments.add(commentItem);

                    }
                    if(type.equals("content")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String commendId = CommonFunction.identity(dataObj.getString("id"));
                        String uid = CommonFunction.identity(dataObj.getString("uid"));
                        String praiseCount = CommonFunction.identity(dataObj.getString("praise_count"));
                        String createdAt = CommonFunction.identity(dataObj.getString("created_at"));
                        String content = CommonFunction.identity(dataObj.getString("content"));
                        if(dataObj.has("praise")){
                                                    hasPraise = true;
                                                }else{
                                                    hasPraise = false;
                                                }
                        // The id of the last content item parsed becomes the cursor for the next
                        // page. With newsId "42" and lastCommentId "1007", onLoadMore requests the
                        // comment URL plus "42/1007".
                        lastCommentId = commendId;
                        // isNull is true when uinfo is absent or JSON null. In that case the item
                        // gets a fixed placeholder name and an empty head image instead of the
                        // poster's profile.
                        if(dataObj.isNull("uinfo")){
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,"该用户不存在","sex",
                                    createdAt,"",praiseCount,content,hasPraise);

                            comments.add(commentItem);
                        }else{
                            JSONObject uinfoObj = dataObj.getJSONObject("uinfo");
                            String name = CommonFunction.identity(uinfoObj.getString("name"));
                            String headImg = CommonFunction.identity(uinfoObj.getString("head_img"));
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,name,"sex",
                                    createdAt,headImg,praiseCount,content,hasPraise);
                            comments.add(commentItem);
                        }

                    }

                }
                // Re-attaching the adapter makes the list view read the updated data again.
                listView.setAdapter(adapter);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }else if(taskId == postRequestId){
            commentInput.setText("");
            Toast.makeText(this,"跟帖成功！",Toast.LENGTH_SHORT).show();
            postRequestId = -1;
            //update the listview .
            replyCount++;
            refreshComments();
        }else if(reloadRequestId == taskId){
            try
            {
                // The reload rebuilds the list from scratch, so items appended by earlier
                // load-more pages are dropped.
                comments.clear();
                Log.i("MyfansActivity", "get comment:" + responseStr);
                JSONArray arr = new JSONArray(responseStr);
                if(arr.length() == 0){
                    Toast.makeText(this,"还没有评论",Toast.LENGTH_SHORT).show();
                    listView.setPullLoadEnable(false);
                }
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject item = (JSONObject) arr.get(i);
                    String type = item.getString("type");
                    if(type.equals("title")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String title = CommonFunction.identity(dataObj.getString("title"));
                        CommentItem commentItem = new CommentItem("","title","","","","","",
                                "",title,hasPraise);
                        comments.add(commentItem);

                    }
                    if(type.equals("content")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String commendId = CommonFunction.identity(dataObj.getString("id"));
                        String uid = CommonFunction.identity(dataObj.getString("uid"));
                        String praiseCount = CommonFunction.identity(dataObj.getString("praise_count"));
                        String createdAt = CommonFunction.identity(dataObj.getString("created_at"));
                        String content = CommonFunction.identity(dataObj.getString("content"));
                        if(dataObj.has("praise")){
                                                    hasPraise = true;
                                                }else{
                                                    hasPraise = false;
                                                }
                        lastCommentId = commendId;
                        if(dataObj.isNull("uinfo")){
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,"该用户不存在","sex",
                                    createdAt,"",praiseCount,content,hasPraise);

                            comments.add(commentItem);
                        }else{
                            JSONObject uinfoObj = dataObj.getJSONObject("uinfo");
                            String name = CommonFunction.identity(uinfoObj.getString("name"));
                            String headImg = CommonFunction.identity(uinfoObj.getString("head_img"));
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,name,"sex",
                                    createdAt,headImg,praiseCount,content,hasPraise);
                            comments.add(commentItem);
                        }
                    }

                }

                listView.setAdapter(adapter);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }else if(refreshRequestId == taskId){
            try
            {
                // Same parsing as the reload branch; the branch also ends the pull-to-refresh
                // animation below.
                comments.clear();
                Log.i("MyfansActivity", "get comment:" + responseStr);
                JSONArray arr = new JSONArray(responseStr);
                if(arr.length() == 0){
                    Toast.makeText(this,"还没有评论",Toast.LENGTH_SHORT).show();
                    listView.setPullLoadEnable(false);
                }
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject item = (JSONObject) arr.get(i);
                    String type = item.getString("type");
                    if(type.equals("title")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String title = CommonFunction.identity(dataObj.getString("title"));
                        CommentItem commentItem = new CommentItem("","title","","","","","",
                                "",title,hasPraise);
                        comments.add(commentItem);

                    }
                    if(type.equals("content")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String commendId = CommonFunction.identity(dataObj.getString("id"));
                        String uid = CommonFunction.identity(dataObj.getString("uid"));
                        String praiseCount = CommonFunction.identity(dataObj.getString("praise_count"));
                        String createdAt = CommonFunction.identity(dataObj.getString("created_at"));
                        String content = CommonFunction.identity(dataObj.getString("content"));
                        if(dataObj.has("praise")){
                                                    hasPraise = true;
                                                }else{
                                                    hasPraise = false;
                                                }
                        lastCommentId = commendId;
                        if(dataObj.isNull("uinfo")){
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,"该用户不存在","sex",
                                    createdAt,"",praiseCount,content,hasPraise);

                            comments.add(commentItem);
                        }else{
                            JSONObject uinfoObj = dataObj.getJSONObject("uinfo");
                            String name = CommonFunction.identity(uinfoObj.getString("name"));
                            String headImg = CommonFunction.identity(uinfoObj.getString("head_img"));
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,name,"sex",
                                    createdAt,headImg,praiseCount,content,hasPraise);
                            comments.add(commentItem);
                        }
                    }

                }

                listView.setAdapter(adapter);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // On a parse error the indicator is still stopped, but the method returns early
                // and leaves the refresh time unchanged.
                listView.setAdapter(adapter);
                listView.stopRefresh();
                return;
            }
            // Formats the current device time as year, month, day and 24-hour minutes for the
            // header's last-refresh label.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date date = new Date(System.currentTimeMillis());
            String refreshTime = format.format(date);
            listView.stopRefresh();
            listView.setRefreshTime(refreshTime);
        }else if(loadMoreRequestId == taskId){
            // The load-more footer is stopped before parsing, so it ends even if parsing throws.
            listView.stopLoadMore();
            try
            {
                Log.i("MyfansActivity", "get comment:" + responseStr);
                JSONArray arr = new JSONArray(responseStr);
                // An empty page means the end of the thread: the user is told there is nothing
                // more, and load-more is turned off.
                if(arr.length() == 0){
                    Toast.makeText(this,"没有更多评论了",Toast.LENGTH_SHORT).show();
                    listView.setPullLoadEnable(false);
                }
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject item = (JSONObject) arr.get(i);
                    String type = item.getString("type");
                    if(type.equals("title")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String title = CommonFunction.identity(dataObj.getString("title"));
                        CommentItem commentItem = new CommentItem("","title","","","","","",
                                "",title,hasPraise);
                        comments.add(commentItem);

                    }
                    if(type.equals("content")){
                        JSONObject dataObj = item.getJSONObject("data");
                        String commendId = CommonFunction.identity(dataObj.getString("id"));
                        String uid = CommonFunction.identity(dataObj.getString("uid"));
                        String praiseCount = CommonFunction.identity(dataObj.getString("praise_count"));
                        String createdAt = CommonFunction.identity(dataObj.getString("created_at"));
                        String content = CommonFunction.identity(dataObj.getString("content"));
                        if(dataObj.has("praise")){
                                                    hasPraise = true;
                                                }else{
                                                    hasPraise = false;
                                                }
                        lastCommentId = commendId;
                        if(dataObj.isNull("uinfo")){
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,"该用户不存在","sex",
                                    createdAt,"",praiseCount,content,hasPraise);

                            comments.add(commentItem);
                        }else{
                            JSONObject uinfoObj = dataObj.getJSONObject("uinfo");
                            String name = CommonFunction.identity(uinfoObj.getString("name"));
                            String headImg = CommonFunction.identity(uinfoObj.getString("head_img"));
                            CommentItem commentItem = new CommentItem(commendId,"content",uid,name,"sex",
                                    createdAt,headImg,praiseCount,content,hasPraise);
                            comments.add(commentItem);
                        }

                    }

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // This call sits outside the try, so the list is redrawn with the items appended so
            // far even after a parse error.
            listView.setAdapter(adapter);
        }
    }



    /**
     * Posts the input text as a reply to this news item. Focus is cleared and the keyboard hidden
     * first, so both happen even when the text is empty or a post is already pending.
     */
    public void sendComment() {
        commentInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(),0);
        String commentString = commentInput.getText().toString();
        // Empty input sends nothing. Text made only of spaces is not trimmed and is sent as it is.
        if(commentString.length()==0){
            return;
        }
        if(postRequestId!= -1){
            Toast.makeText(this,"正在提交跟帖，请稍候",Toast.LENGTH_SHORT).show();
            return;
        }
        // newsId must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise. The returned id is later matched in the completion and
        // error callbacks.
        postRequestId = AppManager.getInstance().getMessageManager().postRelay(RelayRequester.RelayCtype.YzRelayCtype_news,Integer.parseInt(newsId),commentString,this);
    }
    @Override
    public void onClick(View v)
    {
        // The title back button and the back key build the same result intent: reply count, like
        // count, news id and type newsitem. The router then pops the screen.
        switch (v.getId())
        {
            case R.id.user_detail_titleback:
                Intent intent = new Intent();
                intent.putExtra("addrelaycout",replyCount);
                intent.putExtra("addgreatecount",greatCount);
                intent.putExtra("newsid",newsId);
                intent.putExtra("type","newsitem");
                this.setResult(RESULT_OK,intent);
                AppManager.getInstance().getAppRouter().popActivity();
                break;
            case R.id.button_talk_view:
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * Logs only the error code; errorStr is neither shown nor logged.
     */
    @Override
    public void OnNativeHttpRequestError(long taskId, int errorCode, String errorStr)
    {
        Log.i("MyFansActivity", "error:" + errorCode);
        // The failed list requests are handled where the screen keeps that handling.
        OnNativeDownError(taskId, errorCode);
    }

    /**
     * Each check is a separate if, so one task id is compared with every request field. Each match
     * shows the same network-failure toast.
     */
    @Override
    public void OnNativeDownError(long taskId, int errorCode)
    {
        Log.i("MyFansActivity", "OnNativeDownError:taskid:" + taskId + " errorcode:" + errorCode);
        // A failed first load only shows the toast; the list stays empty and load-more stays
        // enabled.
        if(newsRequestId == taskId){
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
        }
        // Refresh and reload failures both stop the pull-to-refresh indicator so it does not spin
        // forever.
        if(reloadRequestId == taskId || refreshRequestId == taskId){
            listView.stopRefresh();
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
        }
        if(loadMoreRequestId == taskId){
            listView.stopLoadMore();
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
        }
        // Resetting postRequestId lets the user send again; the typed text stays in the input.
        if(postRequestId == taskId){
            postRequestId = -1;
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs the task id; this callback changes no state.
     */
    @Override
    public void OnNativeDownCompleted(long taskId) {
        Log.i("HotTopicActivity", "OnNativeDownCompleted:" + taskId);

    }


    /**
     * Intercepts the back key so the caller gets the same result as with the title back button.
     * Returning true stops the default back handling; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackIntercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("addrelaycout",replyCount);
            intent.putExtra("addgreatecount",greatCount);
            intent.putExtra("newsid",newsId);
            intent.putExtra("type","newsitem");
            this.setResult(RESULT_OK,intent);
            AppManager.getInstance().getAppRouter().popActivity();
            isBackIntercept = true;
        } else {
            isBackIntercept = super.onKeyDown(keyCode, event);
        }

        return isBackIntercept;
    }

    /**
     * Puts the given text in the input with the cursor at its end and gives the input focus, which
     * also shows the send view through the focus listener.
     */
    public void fillCommentInput(String comment){
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        commentInput.setText(comment);
        commentInput.setSelection(commentInput.length());
        // toggleSoftInput flips the keyboard state: it opens the keyboard when hidden and closes
        // it when already shown.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);

    }
}
