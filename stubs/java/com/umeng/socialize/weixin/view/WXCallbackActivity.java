/*
 * Plain stand-in for the Umeng share / WeChat sign-in callback screen, a sign-in service that is
 * not rebuilt here. It closes at once, as there is no WeChat client to answer.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
