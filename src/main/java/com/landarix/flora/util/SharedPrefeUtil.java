/*
 * Stores and restores the signed-in user's account in the private "account" SharedPreferences
 * file. saveAccount writes a login flag, token, user id, account name and SN list, and getAccount
 * rebuilds a UserInfoBean from them. removeAll deletes them, and each write goes through one
 * editor and commit. The SN list is kept as a count under key_user_sn_size plus one entry per
 * index, from key_user_sn_0 upward.
 */
package com.landarix.flora.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landarix.flora.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefeUtil {
    private final static String KEY_USER_ID = "key_user_id";
    private final static String KEY_USER_LOGIN = "key_user_login";
    private final static String KEY_USER_TOKEN = "key_user_token";
    private final static String KEY_USER_ACCOUNT = "key_user_account";
    private final static String KEY_USER_SN = "key_user_sn";

    private boolean login;
    private String token;
    private List<String> sn;
    private String uid;
    private String account;

    Context context;
    SharedPreferences sp;

    public SharedPrefeUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("account",Context.MODE_PRIVATE);
    }

    public void saveAccout(String key, String accountInfo) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,accountInfo);
        editor.commit();
    }

    public void removeAll(){
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_USER_LOGIN);
        editor.remove(KEY_USER_TOKEN);
        // The stored count decides which indexed SN entries get removed, so it must be read before
        // it is removed.
        int snCount = sp.getInt(KEY_USER_SN+"_size",0);
        for(int i = 0; i < snCount; i++){
            editor.remove(KEY_USER_SN+"_"+i);
        }
        editor.remove(KEY_USER_SN+"_size");
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_USER_ACCOUNT);
        editor.commit();
    }

    public void saveAccount(UserInfoBean accountInfo) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_USER_LOGIN,true);

        editor.putString(KEY_USER_TOKEN,accountInfo.getToken());

        // Requires a non-null SN list. If an earlier list was longer, its extra indexed entries
        // stay stored, but getAccount never reads them because it stops at the new count.
        editor.putInt(KEY_USER_SN+"_size",accountInfo.getSN().size());
        for(int i = 0; i < accountInfo.getSN().size(); i++){
            editor.remove(KEY_USER_SN+"_"+i);
            editor.putString(KEY_USER_SN+"_"+i,accountInfo.getSN().get(i));
        }

        editor.putString(KEY_USER_ID,accountInfo.getUid());

        editor.putString(KEY_USER_ACCOUNT,accountInfo.getAccount());

        editor.commit();
    }

    public UserInfoBean getAccount() {
        UserInfoBean u = new UserInfoBean();

        int snCount = sp.getInt(KEY_USER_SN+"_size",0);
        for(int i = 0; i < snCount; i++){
            // The SN list is created only when the count is above 0; otherwise it stays as the new
            // bean left it.
            if(u.getSN() == null){
                u.setSn(new ArrayList<String>());
            }
            u.getSN().add(sp.getString(KEY_USER_SN+"_"+i,null));
        }

        u.setToken(sp.getString(KEY_USER_TOKEN,""));

        u.setAccount(sp.getString(KEY_USER_ACCOUNT,""));

        // Defaults when nothing is stored: an empty token and account, and user id "-1".
        u.setUid(sp.getString(KEY_USER_ID,"-1"));

        return u;
    }

}
