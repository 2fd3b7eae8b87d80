package com.rendafen.yuezan.wxapi;

import com.umeng.socialize.g.b.a_2;

/**
 * Declares no members; all behaviour is inherited from a_2.
 */
public class WXEntryActivity extends a_2 {
}
