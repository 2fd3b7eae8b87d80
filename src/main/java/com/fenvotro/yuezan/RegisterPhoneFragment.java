/*
 * Handles the phone-number step of registration: it requests an SMS code, runs a 60-second retry
 * countdown on the code button, then posts a registration request. Form values are written into
 * shared draft fields on AppManager's user DB helper, and submitRegister reads them back together
 * with the auth info and the phone_vkey from the code response. HTTP replies arrive through the
 * YzCommonEvent callbacks and are routed by comparing their id with the two stored request ids. A
 * successful registration saves the returned user id and token and calls finishRegister on the
 * host RegisterActivity.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.rendafen.yuezan.R;
import com.fenvotro.common.LoadingDialog;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also takes upload callbacks, whose success continues into submitRegister, and countdown ticks
 * through evict.
 */
public class RegisterPhoneFragment extends BaseTabFragment
        implements View.OnClickListener, UploadListener,
        LocationHelper.EvictionCallback, YzCommonEvent {

    private EditText phoneNumberInput = null;
    private EditText codeInput = null;
    private Button registerButton = null;
    private LoadingDialog loadingDialog = null;
    private TextView getCodeButton = null;

    /**
     * A value of -1 means no countdown entry is registered; it is reset to -1 every time the entry
     * is removed so that it is never removed twice.
     */
    private long countdownTaskId = -1;
    private int countdownSeconds = 0;
    private final int countdownLimit = 60;

    /**
     * Each of these holds the id returned by the native HTTP call while that request is pending,
     * and -1 otherwise.
     */
    private long sendCodeRequestId = -1;
    private long registerRequestId = -1;

    /**
     * Filled only from a successful send-code response; if it is still null, JSONObject.put drops
     * the phone_vkey key from the registration body.
     */
    private String phoneVkey = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login_phoneinfo, container, false);

        codeInput = (EditText) view.findViewById(R.id.edittext_login_yanzheng);
        phoneNumberInput = (EditText) view.findViewById(R.id.edittext_login_phonenum);
        registerButton = (Button) view.findViewById(R.id.login_register);
        registerButton.setOnClickListener(this);
        getCodeButton = (TextView) view.findViewById(R.id.login_get_checknum);
        getCodeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.login_register:
                attemptRegister();
                break;
            case R.id.login_get_checknum:
                sendPhoneCode();
                break;
            default:
                break;
        }
    }

    /**
     * The phone number is stored in the shared draft before it is checked, so an invalid number is
     * still kept for the other registration steps.
     */
    private void sendPhoneCode() {
        AppManager.getInstance().getUserDbHelper().draftPhoneNum = phoneNumberInput.getText().toString();
        if (!CommonFunction.isPhoneNumber(AppManager.getInstance().getUserDbHelper().draftPhoneNum)) {
            Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
        else {
            getCodeButton.setClickable(false);
            // Removing an earlier entry first prevents two tick sources from lowering the same
            // counter.
            if (countdownTaskId != -1) {
                AppManager.getInstance().getLocationHelper().removeEntry(countdownTaskId);
            }
            countdownSeconds = countdownLimit;
            getCodeButton.setText("重新获取(" + countdownSeconds + ")");
            // The returned id is what evict, onStop and the error handler later pass to
            // removeEntry.
            countdownTaskId = AppManager.getInstance().getLocationHelper().addEntry(1000, this);

            // The number is appended directly to the end of the configured URL.
            String url = AppManager.getInstance().getApiUrls()
                    .getUrlById(ApiUrls.RequestId.sendPhoneCode_id);
            url += AppManager.getInstance().getUserDbHelper().draftPhoneNum;
            sendCodeRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
        }
    }

    /**
     * Builds the registration body from the auth info and draft fields; phone and phone_code are
     * current only after validateInput has copied them from the inputs.
     */
    private void submitRegister() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pt", AppManager.getInstance().getUserDbHelper().authInfo.platform);
            jsonObject.put("openid", AppManager.getInstance().getUserDbHelper().authInfo.openId);
            jsonObject.put("access_token", AppManager.getInstance().getUserDbHelper().authInfo.accessToken);
            // unionid is optional and is sent only when present.
            if (AppManager.getInstance().getUserDbHelper().authInfo.unionId != null) {
                jsonObject.put("unionid", AppManager.getInstance().getUserDbHelper().authInfo.unionId);
            }
            jsonObject.put("name", AppManager.getInstance().getUserDbHelper().draftUserName);
            jsonObject.put("birthday", AppManager.getInstance().getUserDbHelper().draftBirthday);
            // Any value other than the exact string "男" is sent as F.
            if (AppManager.getInstance().getUserDbHelper().draftSex.equals("男")) {
                jsonObject.put("sex", "M");
            }
            else {
                jsonObject.put("sex", "F");
            }
            jsonObject.put("platform", "android");
            jsonObject.put("phone_vkey", phoneVkey);
            jsonObject.put("phone_code", AppManager.getInstance().getUserDbHelper().phoneCode);
            jsonObject.put("phone", AppManager.getInstance().getUserDbHelper().draftPhoneNum);
            jsonObject.put("head_img", AppManager.getInstance().getUserDbHelper().draftHeadImgUrl);
            // These image dimensions and size are fixed values and are not measured from the
            // uploaded image.
            jsonObject.put("head_img_width", 100);
            jsonObject.put("head_img_height", 100);
            jsonObject.put("head_img_size", 10240);

            Log.i("RegisterActivity", "register");

            String url = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.openRegister_id);
            registerRequestId = YzCommonNative.getCommon().httpPostRequest(url, jsonObject.toString(), this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the typed number in the draft so it is there when the user returns; back navigation is
     * never blocked.
     */
    @Override
    public boolean canGoBack() {
        AppManager.getInstance().getUserDbHelper().draftPhoneNum = phoneNumberInput.getText().toString();
        Log.i("RegisterActivity", "phonenum:"+AppManager.getInstance().getUserDbHelper().draftPhoneNum );

        return true;
    }

    @Override
    public void OnNativeDownError(long downloadId, int error) {

    }

    @Override
    public void OnNativeDownCompleted(long downloadId) {

    }

    /**
     * For registration failures, code 99994 shows the message built from strErr, and any other
     * code shows a generic duplicate-data message.
     */
    @Override
    public void OnNativeHttpRequestError(long httpId, int error, String strErr) {
        Log.i("RegisterActivity", "OnNativeHttpRequestError,code:" + error);
        if (registerRequestId == httpId) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            String errString = "昵称、手机号或召唤师信息重复，请重新输入";
            if (error == 99994) {
                errString = CommonFunction.identity(strErr);
                Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT).show();
                registerRequestId = -1;
            }
        } else if (sendCodeRequestId == httpId) {

            // A failed code request stops the countdown at once and re-enables the button instead
            // of making the user wait out the remaining seconds.
            String str = "发送失败";
            if (error == 99994) {
                str = CommonFunction.identity(strErr);
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
            sendCodeRequestId = -1;
            if (countdownTaskId != -1) {
                AppManager.getInstance().getLocationHelper().removeEntry(countdownTaskId);
                countdownTaskId = -1;
            }
            countdownSeconds = countdownLimit;
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);

        }

    }

    /**
     * The ids of the two requests tell apart which reply this is; replies with any other id are
     * ignored.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long httpId, String response) {

        Log.i("RegisterActivity", "OnNativeHttpRequestCompleted,id:" + httpId);
        if (registerRequestId == httpId) {

            try {
                JSONObject urlInfo = new JSONObject(response);

                // A missing id, token, im_id or im_pw throws, which skips saving and
                // finishRegister, but the dialog is still closed below.
                String uid = urlInfo.getString("id");
                String token = urlInfo.getString("token");
                AppManager.getInstance().getUserDbHelper().draftImId = urlInfo.getString("im_id");
                AppManager.getInstance().getUserDbHelper()
                        .draftImPw = urlInfo.getString("im_pw");
                AppManager.getInstance().getUserDbHelper().saveDraftUserInfo(uid, token);
                // The cast requires the fragment to be hosted by RegisterActivity.
                RegisterActivity activity = (RegisterActivity) getActivity();
                activity.finishRegister(true);
            } catch (JSONException x) {
                x.printStackTrace();
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            registerRequestId = -1;
        } else if (sendCodeRequestId == httpId) {
            try {
                JSONObject urlInfo = new JSONObject(response);
                // The key saved here must be sent back with the code at registration time.
                phoneVkey = urlInfo.getString("phone_vkey");
                Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "未知异常", Toast.LENGTH_SHORT).show();
            }
            sendCodeRequestId = -1;
        }
    }

    @Override
    public void onUploadCancelled(UploadTask uploadTask) {
        Log.i("RegisterActivity", "---上传取消---");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stores the uploaded image URL as the draft head image and goes straight on to registration,
     * reusing the open loading dialog.
     */
    @Override
    public void onUploadComplete(UploadTask uploadTask) {
        Log.i("RegisterActivity", "---上传成功---URL:" + uploadTask.getResult().url);
        AppManager.getInstance().getUserDbHelper().draftHeadImgUrl = uploadTask.getResult().url;
        loadingDialog.setLoadingText("正在注册...");
        submitRegister();
    }

    @Override
    public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
        Log.i("RegisterActivity", "---上传失败---:" + failReason.getMessage());
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Toast.makeText(getActivity(), "上传头像失败！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploading(UploadTask uploadTask) {
        Log.i("RegisterActivity", "---上传中---" +
                "已上传大小：" + uploadTask.getCurrent() + " 总文件大小：" + uploadTask.getTotal());
    }

    /**
     * Copies the phone and code inputs into the shared draft, then checks in order: avatar,
     * nickname byte length of at least 2, phone format, non-empty code. The first check that fails
     * shows its toast and the method returns false.
     */
    private boolean validateInput() {
        boolean isValid = false;

        AppManager.getInstance().getUserDbHelper().draftPhoneNum = phoneNumberInput.getText().toString();
        Log.i("RegisterActivity", "phonenum:"+AppManager.getInstance().getUserDbHelper().draftPhoneNum );
        AppManager.getInstance().getUserDbHelper().phoneCode = codeInput.getText().toString();
        if (AppManager.getInstance().getUserDbHelper().avatarPath == null) {
            Toast.makeText(getActivity(), "请选择头像", Toast.LENGTH_SHORT).show();
        } else if (
                CommonFunction.getByteLength(AppManager.getInstance().getUserDbHelper()
                        .draftUserName) < 2) {
            Toast.makeText(getActivity(), "请输入正确的用户昵称", Toast.LENGTH_SHORT).show();
        }
        else if (!CommonFunction.isPhoneNumber(
                AppManager.getInstance().getUserDbHelper().draftPhoneNum)) {
            Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
        else if (AppManager.getInstance().getUserDbHelper()
                .phoneCode.length() == 0) {
            Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Validation must run first, because it is what writes the phone and code that submitRegister
     * sends.
     */
    private void attemptRegister() {
        if (!validateInput()) {
            return;
        }

        // 显示等待界面
        showBindingDialog();

        submitRegister();
    }

    /**
     * The dialog is kept in a field so that the HTTP and upload callbacks can dismiss it and set
     * it back to null.
     */
    public void showBindingDialog() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setLoadingText("正在绑定手机...");
        loadingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls for this page name are paired between onResume and onPause for
        // analytics.
        MobclickAgent.onPageStart("register_phoneinfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("register_phoneinfo");
    }

    /**
     * Restarts the countdown entry if a countdown was running when the fragment stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A disabled button with no entry means onStop cut a countdown short; countdownSeconds was
        // kept, so ticking resumes from the remaining count.
        if (getCodeButton != null && !getCodeButton.isClickable() && countdownTaskId == -1) {
            countdownTaskId = AppManager.getInstance().getLocationHelper().addEntry(1000, this);
        }
    }

    /**
     * Only the tick entry is removed; the button is left unclickable so that onStart can tell the
     * countdown is unfinished.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countdownTaskId != -1) {
            AppManager.getInstance().getLocationHelper().removeEntry(countdownTaskId);
            countdownTaskId = -1;
        }
    }

    /**
     * Each tick lowers the count by one and shows it. Starting from 60, the 60th tick shows 0, and
     * the 61st reaches the else branch, which removes the entry, resets the count to 60 and
     * re-enables the button.
     */
    @Override
    public void evict() {
        if (countdownSeconds > 0) {
            --countdownSeconds;
            getCodeButton.setText("重新获取(" + countdownSeconds + ")");
        }
        else {
            // The guard covers a tick that arrives after the entry id has already been cleared.
            if (countdownTaskId != -1) {
                AppManager.getInstance().getLocationHelper().removeEntry(countdownTaskId);
                countdownTaskId = -1;
            }
            countdownSeconds = countdownLimit;
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }
    }
}
