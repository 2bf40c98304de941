/*
 * Splash screen that waits one second, then opens either the login screen or the main screen and
 * closes itself. While it waits, it sends any locally stored token to the auth service. A
 * successful answer stores the returned user data and switches the route to the main screen. JPush
 * is told of every pause and resume.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootActivity extends BaseActivity {

    /**
     * Starts true, so the splash defaults to login; only a successful token check, reported from
     * the network callback, clears it.
     */
    private boolean login = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_boot);
    }

    @Override
    protected void init() {
        // 先从本地读取数据，再进行网络校验
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        if (myInfo != null && myInfo.getToken() != null) {
            Logger.e("获取到用户数据："+myInfo.getUid());
            submitAuth(myInfo.getToken());
        } else {
            Logger.e("用户数据是空的");
        }
        // The route is read when the delayed task runs, so it follows the auth answer only if that
        // answer arrives within the 1000 ms; a later answer still saves the user data but the
        // login screen has already been opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (login) {
                    startActivity(LoginActivity.class);
                }else {
                    startActivity(MainActivity.class);
                }
                finish();
            }
        }, 1000);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends the stored token as the token parameter to the auth endpoint asynchronously; errors
     * are ignored, which leaves the route at login.
     */
    private void submitAuth(String token){
        Map<String,String> params=new HashMap<>();
        params.put("token",token);
        OkHttpClientManager.getAsyn("https://www.flora-service.example/service/auth/token",params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Logger.d(response);
                HttpResultBean httpResultBean = new HttpResultBean(response);
                boolean success=httpResultBean.isSuccess();
                if (success){
                    login = false;
                    UserInfoBean userInfoBean = UserInfoBean.getInstance(BootActivity.this);
                    try {
                        // The result field is itself JSON text: it is parsed into the shared user
                        // bean and saved. A parse failure is only printed, and login has already
                        // been set to false by then.
                        JSONObject object=new JSONObject(httpResultBean.getResult());
                        userInfoBean.parse(object);
                        UserInfoBean.getSp(BootActivity.this).saveAccount(userInfoBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }
}
