package com.rendafen.yuezan.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Declares no members; all behaviour is inherited from WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
