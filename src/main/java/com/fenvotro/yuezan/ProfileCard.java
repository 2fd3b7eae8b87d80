/*
 * Fills and wires up the own user's card inside a view tree it is handed, and opens the card's
 * screens when its rows are tapped. The constructor looks up every view once and registers this
 * object as the click listener. After that, showBase takes the base part of a user-info answer and
 * fills the counts, the wealth and the tag rows. load sends two HTTP GETs through YzCommonNative
 * and keeps their task ids. OnNativeHttpRequestCompleted uses those ids to send each answer to
 * either the game card or the top-fans strip.
 */
package com.fenvotro.yuezan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;
import com.fenvotro.discovery.AddTagActivity;
import com.fenvotro.discovery.MoneyActivity;
import com.fenvotro.discovery.MyFansActivity;
import com.fenvotro.discovery.MyFocusActivity;
import com.fenvotro.discovery.MyfansRankActivity;
import com.fenvotro.discovery.UserEventsActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendafen.yuezan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The own user's card of user_frame_layout, moved out of UserActivity so that the mine tab
 * (UserFragment) shows and opens the same: the fans, follows, zans and feeds counts, the wealth,
 * the tags, the game card and the top fans, and the rows that open their screens. The rows that
 * edit the profile come back to the activity's onActivityResult under requestEditInfo, which the
 * main screen hands on to the tab.
 */
public class ProfileCard implements View.OnClickListener, DownloadCallback, YzCommonEvent {

    /**
     * Request code used for every row that opens an editing screen for a result: tags, the tag
     * prompt, the sign settings and the game-info prompt. The host activity must compare against
     * this value to know the profile may have changed.
     */
    public final int requestEditInfo = 102;

    /**
     * Used as the context for starting screens, inflating tag views and building new rows.
     */
    private final Activity activity;

    private LinearLayout gameCard = null;
    private LinearLayout moneyInfo = null;
    private TextView worthText = null;
    private TextView fansCountText = null;
    private TextView followCountText = null;
    private TextView praiseCountText = null;
    private TextView feedsCountText = null;
    private LinearLayout gameInfoAllLayout=null;
    private LinearLayout gameInfoTipsLayout=null;
    /**
     * Rebuilt on each tap of the game row, so it always holds the address that was last opened.
     */
    String gameInfoUrl = null;
    private LinearLayout containerLayout = null;
    private LinearLayout tagContainer = null;
    private TextView tagTipsText = null;
    /**
     * The tag texts from the latest showBase call, in answer order; renderTags lays out exactly
     * this list.
     */
    public  ArrayList<String> tags0 = new ArrayList<>();
    private ImageView gameAvatar1=null;
    private TextView gameRoleText=null;
    private TextView gameZoneText=null;
    private LinearLayout jumpToMoneyLayout=null;
    private LinearLayout gameInfoLayout = null;
    private LinearLayout fansLayout = null;
    private LinearLayout focusLayout = null;
    private LinearLayout userFeedsLayout = null;
    private LinearLayout setSignsLayout = null;
    private LinearLayout userTagsLayout = null;
    private TextView gameRankText=null;
    private TextView gameFightScoreText=null;
    /**
     * -1 until load runs; OnNativeHttpRequestCompleted compares each answer's task id with this
     * and praiseRankRequestId to tell the two requests apart.
     */
    private long gameRequestId=-1;
    private long praiseRankRequestId=-1;
    //排行榜
    private BootstrapCircleThumbnail fansAvatar1=null;
    private BootstrapCircleThumbnail fansAvatar2=null;
    private BootstrapCircleThumbnail fansAvatar3=null;
    private BootstrapCircleThumbnail fansAvatar4=null;
    /**
     * Only fansAvatar4, 3 and 2 are filled from rank answers, in that order; fansAvatar1 is looked
     * up but never set here.
     */
    private RelativeLayout fansRankFrame=null;
    private RelativeLayout fansRankBackground=null;

    /**
     * Each id must exist under rootView, or the first setOnClickListener on a missing view throws
     * NullPointerException.
     */
    public ProfileCard(Activity activity, View rootView) {
        this.activity = activity;

        tagTipsText=(TextView)rootView.findViewById(R.id.tag_tips);
        tagTipsText.setOnClickListener(this);

        fansCountText = (TextView) rootView.findViewById(R.id.fans_count);

        followCountText = (TextView) rootView.findViewById(R.id.follow_count);

        praiseCountText = (TextView) rootView.findViewById(R.id.praise_count);


        moneyInfo = (LinearLayout) rootView.findViewById(R.id.money_info);
        moneyInfo.setOnClickListener(this);

        jumpToMoneyLayout=(LinearLayout)rootView.findViewById(R.id.jump_to_mymoney);
        jumpToMoneyLayout.setOnClickListener(this);

        fansLayout = (LinearLayout) rootView.findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(this);

        focusLayout = (LinearLayout) rootView.findViewById(R.id.focus_layout);
        focusLayout.setOnClickListener(this);

        gameInfoLayout = (LinearLayout) rootView.findViewById(R.id.game_info);
        gameInfoLayout.setOnClickListener(this);

        feedsCountText = (TextView) rootView.findViewById(R.id.feeds_count);

        // The game card and the feeds row are forced visible whatever the layout declares.
        gameCard = (LinearLayout) rootView.findViewById(R.id.game_card);
        gameCard.setVisibility(View.VISIBLE);

        gameInfoAllLayout = (LinearLayout) rootView.findViewById(R.id.game_info_all);

        gameInfoTipsLayout = (LinearLayout) rootView.findViewById(R.id.game_info_tips);
        gameInfoTipsLayout.setOnClickListener(this);

        userTagsLayout = (LinearLayout) rootView.findViewById(R.id.user_tags);
        userTagsLayout.setOnClickListener(this);

        userFeedsLayout = (LinearLayout) rootView.findViewById(R.id.user_feeds);
        userFeedsLayout.setVisibility(View.VISIBLE);
        userFeedsLayout.setOnClickListener(this);

        setSignsLayout = (LinearLayout) rootView.findViewById(R.id.set_signs);
        setSignsLayout.setOnClickListener(this);



        containerLayout = (LinearLayout) rootView.findViewById(R.id.container);
        containerLayout.setOnClickListener(this);

        tagContainer = (LinearLayout) rootView.findViewById(R.id.container2);


        gameRankText=(TextView)rootView.findViewById(R.id.game_rank);
        gameFightScoreText=(TextView)rootView.findViewById(R.id.game_zdl);
        gameRoleText=(TextView)rootView.findViewById(R.id.game_role);
        gameZoneText=(TextView)rootView.findViewById(R.id.game_zone);

        gameAvatar1=(ImageView)rootView.findViewById(R.id.game_avatar);

        worthText=(TextView)rootView.findViewById(R.id.worth);

        fansAvatar1=(BootstrapCircleThumbnail)rootView.findViewById(R.id.fans_pic1);
        fansAvatar2=(BootstrapCircleThumbnail)rootView.findViewById(R.id.fans_pic2);
        fansAvatar3=(BootstrapCircleThumbnail)rootView.findViewById(R.id.fans_pic3);
        fansAvatar4=(BootstrapCircleThumbnail)rootView.findViewById(R.id.fans_pic4);

        fansRankFrame=(RelativeLayout)rootView.findViewById(R.id.fans_rank);
        fansRankBackground=(RelativeLayout)rootView.findViewById(R.id.fans_rank_bg);
        fansRankFrame.setOnClickListener(this);
    }

    /** Asks for the game card and the top fans. */
    public void load() {
        // The game-role address is resolved through getUrl and the user id is appended directly,
        // with no separator added here.
        String requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameRoleApi);
        requestUrl += AppManager.getInstance().getUserDbHelper().userId;

        // The returned task id is kept so the completion callback can recognise this answer.
        gameRequestId=YzCommonNative.getCommon().httpGetRequest(requestUrl, this);

        loadPraiseRank();
    }

    /**
     * praiseRankRequestId is overwritten, so only the most recent rank response is handled.
     */
    public void loadPraiseRank(){
        //排行榜
        String requestUrl = "http://api.app.example/rank/getUserPraiseRank/" + AppManager.getInstance().getUserDbHelper().userId;
        praiseRankRequestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);

    }

    /** Shows the tags, the counts and the wealth of the base part of a user-info answer. */
    public void showBase(JSONObject baseObj) throws JSONException {
        // Tags are cleared and redrawn before any count is read. If a later key such as
        // "fans_count" or "asset" is missing, getString or getJSONObject throws, the tags are
        // already updated, and the counts keep their old text.
        tags0.clear();
        JSONArray tagsObj = baseObj.getJSONArray("tags");
        for(int i = 0; i < tagsObj.length(); i++) {
            tags0.add(tagsObj.get(i).toString());
        }

        renderTags();

        String userfansCount=baseObj.getString("fans_count");
        fansCountText.setText(userfansCount);

        String userfollowCount=baseObj.getString("follows_count");
        followCountText.setText(userfollowCount);

        // The wealth comes from asset.money; asset.score is shown in the praise-count slot below.
        JSONObject userfset=baseObj.getJSONObject("asset");

        String usermoneyStatus=userfset.getString("score");
        double userassetWorth = userfset.getDouble("money");

        // A whole amount drops its decimals: money 12.0 gives "￥ 12", while 12.5 gives "￥ 12.5".
        if ((userassetWorth -((int) userassetWorth))==0 ) {
            worthText.setText("￥ " + Integer.toString((int) userassetWorth));
        } else {
            worthText.setText("￥ " + Double.toString(userassetWorth));
        }

        praiseCountText.setText(usermoneyStatus);


        String userfeedsCount=baseObj.getString("feeds_count");

        feedsCountText.setText(userfeedsCount);
    }

    private void renderTags() {


        tagContainer.removeAllViews();
        // Uses the container's measured width. Before the first layout pass this is 0, so the
        // width is negative, no tag passes the fit check, and each tag goes on a row of its own.
        int containerWidth = tagContainer.getMeasuredWidth() - tagContainer.getPaddingRight() - tagContainer.getPaddingLeft();
        LayoutInflater inflater = activity.getLayoutInflater();
        Paint paint = new Paint();
        // A throwaway tag view is inflated only to read the padding and text size that real tag
        // views will have, so the Paint measures text the same way.
        TextView tagView = (TextView) inflater.inflate(R.layout.item_textview, null);
        int paddingX = tagView.getCompoundPaddingLeft() + tagView.getCompoundPaddingRight();
        LinearLayout.LayoutParams tagViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20-pixel right margin is what the extra "remainingWidth -= 20" below accounts for.
        tagViewLayoutParams.setMargins(0,0,20,0);
        paint.setTextSize(tagView.getTextSize());

        LinearLayout tags = new LinearLayout(activity);
        tags.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tags.setOrientation(LinearLayout.HORIZONTAL);

        // The first row is attached before the loop. If the very first tag does not fit, this row
        // stays empty and the tag starts the second row.
        tagContainer.addView(tags);


        LinearLayout.LayoutParams tagsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsLayoutParams.setMargins(0, 20, 0, 0);

        // With no tags, only the prompt is shown; tapping it opens AddTagActivity.
        if(tags0.size()==0) {

            tagTipsText.setVisibility(View.VISIBLE);

        }else {
            tagTipsText.setVisibility(View.GONE);
            int remainingWidth = containerWidth;
            for (int i = 0; i < tags0.size(); ++i){
                // Each tag is padded with a space on both sides, and the measured width includes
                // those spaces plus the view's padding.
                String tag = " " + tags0.get(i) + " ";
                float textW = paint.measureText(tag) + paddingX;
                // Example with a 300-pixel row and tags 100 pixels wide: the first fits (300 >
                // 100) and the second fits (180 > 100). The third fails (60 > 100 is false) and
                // starts a new row with the width reset to 300.
                if (remainingWidth > textW)
                {
                    addTagView(inflater, tags, tagViewLayoutParams, tag);
                }
                else
                {
                    // tag does not fit: start a new row
                    tags = new LinearLayout(activity);
                    tags.setLayoutParams(tagsLayoutParams);
                    tags.setOrientation(LinearLayout.HORIZONTAL);

                    addTagView(inflater, tags, tagViewLayoutParams, tag);

                    tagContainer.addView(tags);

                    remainingWidth = containerWidth;
                }


                // Subtracts the tag's width, rounding to the nearest pixel, then the 20-pixel
                // margin. For example, 300 − 100 gives 200, minus 20 gives 180.
                remainingWidth = (int) (remainingWidth - textW + 0.5f);
                remainingWidth -= 20;
            }
        }
    }

    private void fixLastTagLayout(ViewGroup container)
    {
        TextView tagView = (TextView) container.getChildAt(container.getChildCount() - 1);
        LinearLayout.LayoutParams tagViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(tagViewLayoutParams);
    }

    private void addTagView(LayoutInflater inflater, ViewGroup root, LinearLayout.LayoutParams p, String tag)
    {

        // Inflated with no parent; the shared layout params are passed to addView, so every tag
        // gets the same WRAP_CONTENT size and right margin.
        TextView tagView = (TextView) inflater.inflate(R.layout.item_textview, null);

        tagView.setText(tag);
        root.addView(tagView,p);


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here do nothing, including the
        // container row that is also registered.
        switch (v.getId()) {
            case R.id.game_info:{
                Intent intent = new Intent();
                intent.setClass(activity, CommonWebViewActivity.class);

                //传输参数
                Bundle sendData = new Bundle();
                // Game-info page address from gameInfoPageApi plus the user id, passed to
                // CommonWebViewActivity as "weburl" inside a "bundle" extra.
                gameInfoUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameInfoPageApi) + AppManager.getInstance().getUserDbHelper().userId;
                sendData.putString("weburl", gameInfoUrl);

                intent.putExtra("bundle", sendData);
                activity.startActivity(intent);

                break;
            }
            case R.id.fans_layout:{

                Intent intent=new Intent();
                intent.setClass(activity, MyFansActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.focus_layout:{

                Intent intent=new Intent();
                intent.setClass(activity, MyFocusActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.money_info:{

                Intent intent=new Intent();
                intent.setClass(activity, MoneyActivity.class);
                activity.startActivity(intent);
                break;
            }

            case R.id.fans_rank:{

                Intent intent=new Intent();
                intent.setClass(activity, MyfansRankActivity.class);
                //传输参数
                Bundle sendData = new Bundle();
                // MyfansRankActivity reads the user id from the "bundle" extra, as the web screen
                // reads its address.
                sendData.putString("userid", AppManager.getInstance().getUserDbHelper().userId);

                intent.putExtra("bundle", sendData);
                activity.startActivity(intent);
                break;
            }

            case R.id.user_tags:
            {
                Intent intent = new Intent(activity, AddTagActivity.class);
                // Starts the screen for a result so that returning to it can trigger a reload
                // under requestEditInfo; the tag prompt below does the same.
                activity.startActivityForResult(intent, requestEditInfo);
                break;
            }
            case R.id.tag_tips:
            {
                Intent intent = new Intent(activity, AddTagActivity.class);
                activity.startActivityForResult(intent, requestEditInfo);
                break;
            }
            case R.id.set_signs:{
                Intent intent = new Intent(activity, UserBaseSettingActivity.class);
                activity.startActivityForResult(intent, requestEditInfo);
                break;
            }
            case R.id.user_feeds:{


                Intent intent=new Intent();
                intent.setClass(activity, UserEventsActivity.class);
                // With "isSelf" true, UserEventsActivity shows the current user's own posts and
                // ignores "userid".
                intent.putExtra("isSelf",true);
                activity.startActivity(intent);
                break;
            }

            case R.id.game_info_tips:{
                // The prompt shown when no game data could be parsed; it opens GameInfoActivity
                // for a result under the same request code.
                Intent intent = new Intent(activity, GameInfoActivity.class);
                activity.startActivityForResult(intent, requestEditInfo);
                break;
            }
        }
    }

    /** Only the game card and the top fans are asked for here; failures leave them as they are. */
    @Override
    public void OnNativeHttpRequestCompleted(long taskId, String content) {
        // Answers whose task id matches neither stored id are ignored.
        if(taskId == gameRequestId){

            try{
                JSONObject responseObj=new JSONObject(content);
                String gameRole = CommonFunction.identity(responseObj.getString("name"));
                String gameServ = CommonFunction.identity(responseObj.getString("zone"));


                String gameAvatar=CommonFunction.identity(responseObj.getString("head_pic"));


                JSONObject userRank=responseObj.getJSONObject("rank");


                JSONObject userFightScore=responseObj.getJSONObject("fight_score");

                String rank=CommonFunction.identity(userRank.getString("level"));

                // An empty level is shown as the unranked text instead of a blank.
                if(rank.equals("")){
                    rank="未定级";
                }
                String fightScore=userFightScore.getString("total");



                gameRankText.setText(rank);
                gameFightScoreText.setText(fightScore);
                gameRoleText.setText(gameRole);
                gameZoneText.setText(gameServ);

                // If the storage manager already has the avatar as a local png, it is shown from
                // that file; otherwise ImageLoader fetches the network address directly. This
                // object is the download callback, and its download handlers do nothing.
                NetFileManager.NetFileResult netFile = AppManager.getInstance().getStorageManager().getNetFile(gameAvatar, "png", 10, this);
                if (netFile.path == null) {

                    ImageLoader.getInstance().displayImage(gameAvatar, gameAvatar1);

                    Log.i("UserActivity", "下载网络图片" + gameAvatar);



                } else {

                    String uri = "file://" + netFile.path;

                    ImageLoader.getInstance().displayImage(uri, gameAvatar1);

                    Log.i("UserActivity", "使用本地图片" + netFile.path);

                }


                // A full parse shows the game details and avatar and hides the prompt. Any missing
                // key jumps to the catch block, which does the opposite.
                gameInfoAllLayout.setVisibility(View.VISIBLE);
                gameAvatar1.setVisibility(View.VISIBLE);
                gameInfoTipsLayout.setVisibility(View.GONE);


            }catch (JSONException e) {
                gameInfoAllLayout.setVisibility(View.GONE);
                gameAvatar1.setVisibility(View.GONE);
                gameInfoTipsLayout.setVisibility(View.VISIBLE);
            }

        }else if(taskId==praiseRankRequestId){


            try {
                JSONArray responseObj = new JSONArray(content);

                // An empty array changes nothing, so the strip keeps whatever it showed before.
                if (responseObj.length()!=0){
                    String fansAvatarurl;

                    // Slots 3 and 2 are hidden first, so an answer with fewer entries does not
                    // leave faces from an earlier answer on screen.
                    fansAvatar3.setVisibility(View.GONE);
                    fansAvatar2.setVisibility(View.GONE);

                    if(responseObj.length()==1){



                        // The top entry always goes to fansAvatar4. With two entries the second
                        // goes to fansAvatar3.
                        fansAvatarurl = responseObj.getJSONObject(0).getJSONObject("uinfo").getString("head_img");
                        fansAvatar4.setVisibility(View.VISIBLE);
                        fansAvatar4.setNetImage(fansAvatarurl);

                    }

                    if(responseObj.length()==2){


                        fansAvatarurl = responseObj.getJSONObject(0).getJSONObject("uinfo").getString("head_img");
                        fansAvatar4.setVisibility(View.VISIBLE);
                        fansAvatar4.setNetImage(fansAvatarurl);


                        fansAvatarurl = responseObj.getJSONObject(1).getJSONObject("uinfo").getString("head_img");
                        fansAvatar3.setVisibility(View.VISIBLE);
                        fansAvatar3.setNetImage(fansAvatarurl);

                    }

                    // Only the first three entries are used; any further entries are ignored.
                    if(responseObj.length()>=3){

                        fansAvatarurl = responseObj.getJSONObject(0).getJSONObject("uinfo").getString("head_img");
                        fansAvatar4.setVisibility(View.VISIBLE);
                        fansAvatar4.setNetImage(fansAvatarurl);


                        fansAvatarurl = responseObj.getJSONObject(1).getJSONObject("uinfo").getString("head_img");
                        fansAvatar3.setVisibility(View.VISIBLE);
                        fansAvatar3.setNetImage(fansAvatarurl);

                        fansAvatarurl = responseObj.getJSONObject(2).getJSONObject("uinfo").getString("head_img");
                        fansAvatar2.setVisibility(View.VISIBLE);
                        fansAvatar2.setNetImage(fansAvatarurl);

                    }
                    // Frame and background are shown only after at least one avatar is set.
                    fansRankFrame.setVisibility(View.VISIBLE);
                    fansRankBackground.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {

                // An answer that is not a JSON array, or an entry without uinfo.head_img, hides
                // the whole strip, even if some avatars were already set.
                fansRankFrame.setVisibility(View.GONE);
                fansRankBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * HTTP and native download errors are not handled, so a failed request leaves the card's views
     * unchanged.
     */
    @Override
    public void OnNativeHttpRequestError(long taskId, int errCode, String errmsg) {
    }

    @Override
    public void OnNativeDownCompleted(long taskId) {
    }

    @Override
    public void OnNativeDownError(long taskId, int errCode) {
    }

    /**
     * Completion of a background avatar download is not shown from here; the direct ImageLoader
     * call above covers that display.
     */
    @Override
    public void onDownloadComplete(long taskId, String url, String path) {
    }

    @Override
    public void onDownloadError(long taskId, String url, int errorCode) {
    }
}
