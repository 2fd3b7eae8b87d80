/*
 * Shows a share sheet with WEIXIN, WEIXIN_CIRCLE, QQ and QZONE targets and sends the configured
 * content through the Umeng share SDK. The caller sets the activity and share fields before
 * showing. onCreateView builds the layout and disables targets whose app the SDK reports missing,
 * setUiBeforShow attaches the click handler, and onClick builds one ShareAction for the chosen
 * platform. The SDK reports back to this object, and each outcome shows a toast and closes the
 * dialog.
 */
package com.fenvotro.common;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.discovery.DisplayUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

public class ShareDialog extends com.flyco.dialog.widget.base.BaseDialog implements View.OnClickListener,
        UMShareListener {
    private TextView dialogTitleView = null;
    private RelativeLayout wxLayout = null;
    private RelativeLayout wxCircleLayout = null;
    private RelativeLayout qqLayout = null;
    private RelativeLayout qzoneLayout = null;
    private ImageView logoImage = null;

    private UMShareAPI shareApi = null;

    /**
     * Needed before the dialog is built: onCreateView reads the screen width and checks installed
     * apps with it, and shares and toasts use it too.
     */
    private Activity activity = null;
    private String dialogTitle = "分享到";

    /**
     * Share content is read only when a target is clicked, so the setters may be called any time
     * before that.
     */
    private String shareText     = null;
    private String shareTitle    = null;
    private String shareUrl      = null;
    private com.umeng.socialize.media.UMImage shareMedia      = null;

    public ShareDialog(Context context) {
        super(context);
    }

    public void setDialogTitle(String title) {
        dialogTitle = title;
        // Before the view exists only the field is stored. onCreateView() applies it when it builds the view.
        if (dialogTitleView != null)
            dialogTitleView.setText(dialogTitle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView() {
        widthScale(0);
        heightScale(0);
        showAnim(new com.flyco.animation.ZoomEnter.ZoomInEnter());

        // The screen width is used only for the log line below.
        int wh = DisplayUtils.getScreenWidth(activity);
        Log.i("dialogdebug", "create dialog dpsize:"
                + DisplayUtils.px2dp(activity, wh));

        View outerView = View.inflate(mContext, R.layout.share_dialog_layout,
                null);

        logoImage = (ImageView)outerView.findViewById(R.id.share_logo);
        ImageLoader.getInstance().displayImage("drawable://2130838256", logoImage);

        dialogTitleView = (TextView) outerView.findViewById(R.id.share_text);
        dialogTitleView.setText(dialogTitle);

        // White background with 5dp rounded corners.
        outerView.setBackgroundDrawable(com.flyco.dialog.utils.CornerUtils.cornerDrawable(
                Color.parseColor("#ffffff"), dp2px(5)));

        wxLayout = (RelativeLayout) outerView.findViewById(R.id.share_wx);
        wxCircleLayout = (RelativeLayout) outerView.findViewById(R.id.share_wxcircle);
        qqLayout = (RelativeLayout) outerView.findViewById(R.id.share_qq);
        qzoneLayout = (RelativeLayout) outerView.findViewById(R.id.share_qzone);

        shareApi = UMShareAPI.get(mContext);

        // Both WeChat targets depend on the one WEIXIN check; QQ is not checked and stays enabled.
        if(!shareApi.isInstall(activity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)) {
            wxLayout.setEnabled(false);
            wxCircleLayout.setEnabled(false);
        }

        if(!shareApi.isInstall(activity, com.umeng.socialize.bean.SHARE_MEDIA.QZONE)) {
            qzoneLayout.setEnabled(false);
        }

        return outerView;
    }

    @Override
    public void setUiBeforShow() {
        // Listeners are attached even to disabled layouts, but a disabled view does not perform
        // clicks, so those targets stay inert.
        wxLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        wxCircleLayout.setOnClickListener(this);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareMedia(com.umeng.socialize.media.UMImage shareMedia) {
        this.shareMedia = shareMedia;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.share_wx:
                // Each branch sends the same title, text, url and image with this dialog as the
                // callback; only the platform differs.
                new ShareAction(activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN).setCallback(this)
                        .withTitle(shareTitle).withText(shareText).withTargetUrl(shareUrl).withMedia(shareMedia)
                        .share();
                break;
            case R.id.share_wxcircle:
                new ShareAction(activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(this)
                        .withTitle(shareTitle).withText(shareText).withTargetUrl(shareUrl).withMedia(shareMedia)
                        .share();
                break;
            case R.id.share_qq:
                new ShareAction(activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ).setCallback(this)
                        .withTitle(shareTitle).withText(shareText).withTargetUrl(shareUrl).withMedia(shareMedia)
                        .share();
                break;
            case R.id.share_qzone:
                new ShareAction(activity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QZONE).setCallback(this)
                        .withTitle(shareTitle).withText(shareText).withTargetUrl(shareUrl).withMedia(shareMedia)
                        .share();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        // Success, error and cancel end the same way: a toast on activity, then dismiss, so each
        // reported outcome closes the dialog.
        Toast.makeText(activity, " 分享成功", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(activity, " 分享错误", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        Toast.makeText(activity, " 分享取消", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
