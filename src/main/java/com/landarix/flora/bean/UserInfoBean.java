/*
 * Keeps the signed-in user's uid, account, token, sn list and login flag in one process-wide
 * cached instance. getInstance loads it once through a SharedPrefeUtil built from the given
 * Context and returns the cached object afterwards. parse fills a bean from a JSON object and
 * marks it logged in, and logout drops the cache so the next getInstance reads it again.
 */
package com.landarix.flora.bean;

import android.content.Context;

import com.landarix.flora.util.SharedPrefeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean {

	private String uid;
	private String account;
	private String token;
	private List<String> sn;
	private boolean login ;

	/**
	 * Shared by getInstance and getSp; getInstance replaces it with a new one each time it
	 * reloads.
	 */
	private static SharedPrefeUtil sp ;
 
	private static UserInfoBean userInfoBean;
	
	public String getUid() {
		return uid;
	}
 
	public void setUid(String uid) {
		this.uid = uid;
	}
	 
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	

	/**
	 * The Context is used only while the cache is empty. If getAccount yields null, the next call
	 * builds another SharedPrefeUtil and tries again.
	 */
	public static UserInfoBean getInstance(Context context) {

		if (userInfoBean == null) {
			 sp = new SharedPrefeUtil(context);
			userInfoBean = sp.getAccount() ;
		}
		return userInfoBean;
	}

	public static SharedPrefeUtil getSp(Context context){
		if (sp == null) {
			sp = new SharedPrefeUtil(context);
		}
		return sp;
	}

	 
	
	public void parse(JSONObject jsonObject) {
		setUid(jsonObject.optString("userId"));
		setAccount(jsonObject.optString("phone"));
		setToken(jsonObject.optString("token")) ;
		setLogin(true) ;
		parseSn(jsonObject);
	}
	
	/**
	 * A missing or non-array sn key makes getJSONArray throw JSONException. It is caught, so sn
	 * keeps its earlier value.
	 */
	public void parseSn(JSONObject jsonObject) {
		try {
			List<String> sn = new ArrayList<String>();
			
			JSONArray snjs = jsonObject.getJSONArray("sn");
			if(snjs.length() >0){
				for(int i=0 ; i < snjs.length() ; i++){
					sn.add(snjs.get(i).toString()) ;
				}
			}
			this.sn = sn;
			
		} catch (JSONException e) { 
		}
	}

	/**
	 * Clears only the static cache and this object's flag; other references to this bean still see
	 * its uid and token.
	 */
	public void logout(){
		userInfoBean = null ;
		setLogin(false);
	}
	
	public boolean isLogin(){ 
		return login ;
	}
	public void setLogin(boolean islogin) { 
		this.login = islogin ;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public List<String> getSN() {
		return sn;
	}
	
	public void setSn(List<String> sn) {
		this.sn = sn;
	}
	
	public UserInfoBean getMyInfoBean() {
		return userInfoBean;
	}
	
	public void setMyInfoBean(UserInfoBean userInfoBean) {
		UserInfoBean.userInfoBean = userInfoBean;
	}
	

	 

}
