/*
 * Keeps one lazily created shared instance holding the user fields plus a token and login flag;
 * parse marks it logged in, and logout resets it.
 */
package com.landarix.flora.bean;

import org.json.JSONObject;

/**
 * 我的信息
 */
public class MyInfoBean extends UserBean {
    private boolean login;
    private String token;
    private static MyInfoBean myInfoBean;

    /**
     * Not synchronized; the first caller creates the instance, and after logout the next call
     * builds a fresh one whose login flag defaults to false.
     */
    public static MyInfoBean getInstance() {
        if (myInfoBean == null) {
            myInfoBean = new MyInfoBean();
        }
        return myInfoBean;
    }

    @Override
    public void parse(JSONObject result) {
        super.parse(result);
        // optString yields an empty string when the token key is absent, so login is still set.
        setToken(result.optString("token"));
        setLogin(true);
        save();
    }

    public void logout() {
        myInfoBean = null;
        setLogin(false);
        deleteAll(com.landarix.flora.bean.MyInfoBean.class);
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public com.landarix.flora.bean.MyInfoBean getMyInfoBean() {
        return myInfoBean;
    }

    public void setMyInfoBean(com.landarix.flora.bean.MyInfoBean myInfoBean) {
        MyInfoBean.myInfoBean = myInfoBean;
    }
}
