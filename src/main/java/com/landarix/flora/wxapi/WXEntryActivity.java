/*
 * Empty subclass; all behavior comes from Umeng's WeChat callback activity base class.
 */
package com.landarix.flora.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
