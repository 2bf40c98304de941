/*
 * Signs a user in. A tap of the login button reads the trimmed phone and the password, and rejects
 * either one being empty with a toast. Otherwise it sends both as query parameters of a GET
 * through OkHttpClientManager. The reply arrives on the main thread: a failed envelope shows its
 * errorDesc, while a successful one has its result parsed into the shared UserInfoBean. That bean
 * is saved before MainActivity opens and this screen closes.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with phone and password, stores the account and opens the main screen.
 */
public class LoginActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        initTitleBar();
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_login);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initEvent() {
        // This override does not call super.initEvent, and onClick does not call super.onClick, so
        // the title bar's left and right views get no listener and the back action of the base
        // class is not used.
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            submitLogin();
        }
    }

    private void submitLogin() {
        String phone = etPhone.getText().toString().trim();
        // Only the phone is trimmed; the password is sent exactly as typed.
        String password = etPassword.getText().toString();
        if (phone.length() == 0 || password.length() == 0) {
            showShortToast(getString(R.string.login_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        OkHttpClientManager.getAsyn("https://www.flora-service.example/service/login", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showShortToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response) {
                HttpResultBean result = new HttpResultBean(response);
                if (!result.isSuccess()) {
                    showShortToast(result.getErrorDesc());
                    return;
                }
                // A result string that does not parse as a JSON object lands in the catch and
                // shows the network-error toast, so no account is saved and the screen stays open.
                try {
                    UserInfoBean userInfoBean = UserInfoBean.getInstance(LoginActivity.this);
                    userInfoBean.parse(new JSONObject(result.getResult()));
                    UserInfoBean.getSp(LoginActivity.this).saveAccount(userInfoBean);
                    startActivity(MainActivity.class);
                    finish();
                } catch (JSONException e) {
                    showShortToast(getString(R.string.network_error));
                }
            }
        });
    }
}
