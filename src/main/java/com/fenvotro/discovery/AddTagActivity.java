/*
 * Lets the user edit their profile tags. On creation it sends two GET requests, one for the user's
 * profile and one for recommended tags, and their responses arrive through
 * OnNativeHttpRequestCompleted, matched by the stored request ids. The profile's existing tags
 * seed selectedTags, and recommended tags are laid out once into rows; tapping a recommended tag
 * appends it to selectedTags. Typing a tag, adding a recommended one or tapping a selected tag to
 * remove it clears isSaved and rebuilds the selected-tag rows through layoutSelectedTags.
 * submitTags posts the whole list, and a successful reply returns RESULT_OK and closes the screen.
 */
package com.fenvotro.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTagActivity extends BaseStatusBarActivity implements View.OnClickListener,YzCommonEvent{

    /**
     * Right margin in pixels after each tag, also subtracted from the remaining row width each
     * time a tag is placed.
     */
    final int tagSpacing = 35;
    /**
     * Top margin in pixels given to every tag row except the first, which uses plain params.
     */
    final int rowSpacing = 40;
    private boolean active = true;
    private ViewGroup recommendContainer = null;
    private ViewGroup tagContainer = null;
    private Button submitButton = null;
    private Button addTagButton = null;
    private Button backButton = null;
    private EditText tagInput = null;
    /**
     * Starts true; every add or remove clears it and only a successful save response sets it back,
     * so the back button asks for confirmation only when it is false.
     */
    private boolean isSaved = true;

    /**
     * Ids returned by the native HTTP calls; the completion and error callbacks compare against
     * them to tell the three requests apart, and -1 means that request has not been sent.
     */
    private long saveRequestId = -1;
    private long userInfoRequestId=-1;
    private long recommendRequestId=-1;


    /**
     * Tags in display order, the single source for both layoutSelectedTags and submitTags.
     */
    public ArrayList<String> selectedTags = new ArrayList<>();
    public ArrayList<String> recommendedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Pans the window instead of resizing it when the keyboard opens, keeping the focused tag
        // input visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.content_add_tag);
        recommendContainer = (ViewGroup) findViewById(R.id.container);
        tagContainer = (ViewGroup) findViewById(R.id.container2);

        // The profile URL is the configured profile path with the current user id appended; its
        // response supplies the tags already on the profile.
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().profilePath)
                + AppManager.getInstance().getUserDbHelper().userId;

        // Results come back through this activity's YzCommonEvent callbacks, keyed by the returned
        // ids.
        userInfoRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
        recommendRequestId = YzCommonNative.getCommon().httpGetRequest("http://api.sample.example/profile/getRecommendTags", this);


        tagInput = (EditText) findViewById(R.id.edit_tag);
        submitButton = (Button)findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTags();
            }
        });
        addTagButton = (Button)findViewById(R.id.add_tag);
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation rejects, in order, an empty entry, one longer than 8 chars and one
                // already in selectedTags, showing a toast each time and leaving the input
                // untouched; the entry is compared untrimmed.
                String tag = tagInput.getText().toString();
                if (0 == tag.length()) {
                    Toast.makeText(AddTagActivity.this, "请输入标签", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tag.length() > 8) {
                    Toast.makeText(AddTagActivity.this, "标签不能超过8个字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedTags.contains(tag)) {
                    Toast.makeText(AddTagActivity.this, "请勿添加重复标签", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only after every check passes is the field cleared and the tag appended, after
                // which all rows are rebuilt from scratch.
                tagInput.setText("");
                selectedTags.add(tag);
                isSaved = false;
                layoutSelectedTags();
            }
        });

        backButton = (Button)findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved changes a confirmation dialog lets the user leave anyway or stay;
                // the negative button's empty handler just lets the dialog close.
                if(isSaved)
                {
                    finish();
                }
                else {
                    new AlertDialog.Builder(AddTagActivity.this)
                            .setTitle("标签尚未保存，您确定要退出吗")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .show();
                }
                return;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


     /**
      * Gives the last child plain WRAP_CONTENT params, dropping the tagSpacing right margin of the
      * end tag of a row. Does nothing for an empty row; otherwise the last child must be a TextView.
      */
     private void fixLastChildParams(ViewGroup parent)
     {
         int w = parent.getChildCount();
         if (w == 0) {
             return;
         }
         ViewGroup.LayoutParams p;
         TextView lastTextView = (TextView)parent.getChildAt(w-1);
         p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         lastTextView.setLayoutParams(p);

     }
    /**
     * Appends a recommended tag to row h. The tag arrives padded with a space on each side, so the
     * click handler trims it before the duplicate check and before adding it; tapping it again
     * afterwards only shows the duplicate toast.
     */
    private void addRecommendedTag(LayoutInflater inflater, ViewGroup h, LinearLayout.LayoutParams tagVLayoutParams, final String tag) {
        TextView item = (TextView)inflater.inflate(R.layout.item_textview,null);
        item.setText(tag);
        
        h.addView(item,  tagVLayoutParams);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTags.contains(tag.trim())) {
                    Toast.makeText(AddTagActivity.this, "请勿添加重复标签", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedTags.add(tag.trim());
                isSaved = false;
                layoutSelectedTags();
            }
        });

    }

    /**
     * Appends a selected tag plus a 25x25 close icon to row h. The icon's -45 left margin pulls it
     * back across the tag's 35-pixel right margin, so it sits 10 pixels over the tag's right edge,
     * and its 30-pixel right margin spaces it from the next tag.
     */
    private void addSelectedTag(LayoutInflater inflater, ViewGroup h, LinearLayout.LayoutParams tagVLayoutParams, final String tag) {
        TextView item = (TextView)inflater.inflate(R.layout.item_textview,null);

        item.setText(tag);
        h.addView(item,  tagVLayoutParams);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(25, 25);
        p.setMargins(-45, 0, 30, 0);
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setLayoutParams(p);
        img.setImageResource(R.drawable.close);
        h.addView(img);
        // The listener is on the tag text, not the icon: a tap removes every selectedTags entry
        // equal to the trimmed tag, then redraws all rows.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < selectedTags.size();i++){
                    if(tag.trim().equals(selectedTags.get(i).trim())){
                        isSaved = false;
                        selectedTags.remove(i);
                        // Step back so the element shifted into slot i by remove is checked too;
                        // removing a from [a, a, b] checks index 0 twice and leaves [b].
                        i = i-1;
                    }
                }
                layoutSelectedTags();
            }
        });

    }


    /**
     * Rebuilds tagContainer from selectedTags, wrapping tags into horizontal LinearLayout rows.
     * Each tag's width is its text measured with a Paint set to the item layout's text size, plus
     * that layout's compound padding; the usable row width comes from the container's measured
     * width, so it reflects the last layout pass.
     */
    public void layoutSelectedTags(){
        tagContainer.removeAllViews();
        int maxWidth = tagContainer.getMeasuredWidth()-tagContainer.getPaddingRight()-tagContainer.getPaddingLeft();


        LayoutInflater inflater = this.getLayoutInflater();
        Paint pp = new Paint();

        TextView itemTemplate = (TextView)inflater.inflate(R.layout.item_textview, null);;
        int horizontalPadding = itemTemplate.getCompoundPaddingLeft() + itemTemplate.getCompoundPaddingRight();
        int remain = maxWidth;

        LinearLayout.LayoutParams tagVLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagVLayoutParams.setMargins(0, 0, tagSpacing, 0);

        pp.setTextSize(itemTemplate.getTextSize());

        LinearLayout h = new LinearLayout(this);
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        h.setLayoutParams(hlp);
        h.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.addView(h);
        float w;
        LinearLayout.LayoutParams hlp_;
        hlp_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hlp_.setMargins(0, rowSpacing, 0, 0);


        // Greedy wrap where remain is the width left in the current row. With maxWidth 600 and
        // every w 100, a tag fits while remain ≥ 170, so remain goes 600, 465, 330, 195, 60; the
        // fifth tag opens a new row, and remain restarts at 600 and drops to 465.
        for(int i = 0; i < selectedTags.size();i++) {
            String tag = " "+ selectedTags.get(i) +" ";
            w = pp.measureText(tag) + horizontalPadding;

            // a selected tag needs extra room beside its text
            if (remain >= 70 + w) {
                addSelectedTag(inflater, h, tagVLayoutParams, tag);
            } else {
                // A new row gets hlp_, adding rowSpacing above it, and is attached to the
                // container after its first tag is in place.
                h = new LinearLayout(this);

                h.setLayoutParams(hlp_);

                h.setOrientation(LinearLayout.HORIZONTAL);
                addSelectedTag(inflater, h, tagVLayoutParams, tag);
                tagContainer.addView(h);
                remain = maxWidth;
            }
            // Adding 0.5 before the int cast rounds the remaining width to the nearest pixel
            // instead of truncating it.
            remain = (int)(remain-w+0.5f) - tagSpacing;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * Sends the whole list as a JSON body of the form {"tags":[...]}; isSaved is reset only when
     * the success callback for saveRequestId arrives.
     */
    public  void submitTags(){
        JSONArray tags = new JSONArray();

        for (int i = 0; i < selectedTags.size(); i++) {
            tags.put(selectedTags.get(i));
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        saveRequestId = YzCommonNative.getCommon().httpPostRequest("http://api.sample.example/profile/setTags", obj.toString(), this, false);

    }





    /**
     * Dispatches by request id through independent if checks, and each result string passes
     * through CommonFunction.identity before use.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long id, String result) {

        // On save success, marks the tags saved, sets RESULT_OK with an empty intent and finishes
        // the activity.
        if(id == saveRequestId)
        {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            String r = CommonFunction.identity(result);
            Log.i("addtagActivity", "get userinfo:" + r);
            isSaved = true;
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
        if (id == userInfoRequestId) {
            String r = CommonFunction.identity(result);
            Log.i("addtagActivity", "get userinfo:" + r);
            try{
                // Expects an object whose base member holds a tags array; a missing key or wrong
                // type raises JSONException, which is logged and ends handling. Loaded tags are
                // appended to selectedTags as they are.
                JSONObject jObject = new JSONObject(r);
                JSONObject base = jObject.getJSONObject("base");
                JSONArray tmpTag = base.getJSONArray("tags");

                for(int i = 0; i < tmpTag.length(); i++){
                    selectedTags.add(tmpTag.get(i).toString());
                }
                layoutSelectedTags();
            }catch (JSONException e){
                Log.i("UserFrament", "json failed");
                e.printStackTrace();
                return;
            }


        }
        if (id == recommendRequestId) {
            String r = CommonFunction.identity(result);
            Log.i("addtagActivity", "get userinfo:" + r);

            try{
                // Expects a bare JSON array. Its entries are laid out once here with the same
                // greedy wrap as layoutSelectedTags, except a tag fits when remain ≥ w, with no
                // extra allowance for a close icon.
                JSONArray tmpTag = new JSONArray(r);

                for(int i = 0; i < tmpTag.length(); i++){
                     recommendedTags.add(tmpTag.get(i).toString());
                }


                int maxWidth = recommendContainer.getMeasuredWidth()-recommendContainer.getPaddingRight()-recommendContainer.getPaddingLeft();


                LayoutInflater inflater = this.getLayoutInflater();
                Paint pp = new Paint();

                TextView itemTemplate = (TextView)inflater.inflate(R.layout.item_textview, null);;
                int horizontalPadding = itemTemplate.getCompoundPaddingLeft() + itemTemplate.getCompoundPaddingRight();
                int remain = maxWidth;

                LinearLayout.LayoutParams tagVLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tagVLayoutParams.setMargins(0, 0, tagSpacing, 0);

                pp.setTextSize(itemTemplate.getTextSize());

                LinearLayout h = new LinearLayout(this);
                LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                h.setLayoutParams(hlp);
                h.setOrientation(LinearLayout.HORIZONTAL);
                recommendContainer.addView(h);
                float w;
                LinearLayout.LayoutParams hlp_;
                hlp_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                hlp_.setMargins(0, rowSpacing, 0, 0);


                for(int i = 0; i < recommendedTags.size();i++) {
                    String tag = " "+recommendedTags.get(i)+" ";
                    w = horizontalPadding + pp.measureText(tag);

                    if (remain >= w) {
                        addRecommendedTag(inflater, h, tagVLayoutParams, tag);
                    } else {
                        // Before starting a new row, drop the trailing margin of the row just
                        // finished; if the first tag is already too wide, that row is empty and
                        // the helper does nothing.
                        fixLastChildParams(h);
                        h = new LinearLayout(this);

                        h.setLayoutParams(hlp_);

                        h.setOrientation(LinearLayout.HORIZONTAL);
                        addRecommendedTag(inflater, h, tagVLayoutParams, tag);
                        recommendContainer.addView(h);
                        remain = maxWidth;
                    }
                    remain = (int)(remain-w+0.5f) - tagSpacing;
                }
                // The final row never reaches the else branch, so its last tag is fixed here.
                fixLastChildParams(h);

            }catch (JSONException e){
                Log.i("UserFrament", "json failed");
                e.printStackTrace();
                return;
            }

        }

    }

    @Override
    public void OnNativeHttpRequestError(long id, int error,String result) {
        // A save failure leaves isSaved false, so leaving still asks for confirmation; a failure
        // of either load shows a network toast and leaves the lists as they were.
        if(id == saveRequestId)
        {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        if(id == recommendRequestId || id == userInfoRequestId)
        {
            Toast.makeText(this, "网络不给力啊", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This screen makes no downloads, so both download callbacks from YzCommonEvent do nothing.
     */
    @Override
    public void OnNativeDownError(long id, int error) {

    }

    @Override
    public void OnNativeDownCompleted(long id) {

    }


}
