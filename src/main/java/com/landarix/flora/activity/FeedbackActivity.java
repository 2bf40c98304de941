/*
 * Feedback form. The submit button sends the trimmed text as JSON to the feedback service together
 * with the stored user token, and closes the screen once the server reports success. Failures keep
 * the screen open with a toast: either a network error text or the server's error description.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FeedbackActivity extends BaseActivity {
    private EditText etContent;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        initTitleBar();
        etContent = (EditText) findViewById(R.id.etContent);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_feedback);
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnSubmit:
                submitFeedback();
                break;
        }

    }

    private void submitFeedback() {
        // Trimming first means whitespace-only text counts as empty and is dropped without any
        // message.
        String content = etContent.getText().toString().trim();
        if (content == null || content.equals("")) {
            return;
        }
        Map<String, String> urlParams = new HashMap<>();
        // The token travels as a URL parameter, while the text goes in the request body.
        urlParams.put("token", UserInfoBean.getInstance(this).getToken());
        String params = "";
        // Builds a body such as {"content":"hello"} from the input "  hello ".
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            params = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed request leaves the typed text in place, so submitting again resends it.
        OkHttpClientManager.postAsyn("https://www.flora-service.example/service/feedback", urlParams, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showShortToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean httpResultBean = new HttpResultBean(response);
                        boolean success = httpResultBean.isSuccess();
                        if (success) {
                            // Success is judged by the parsed result bean; only then is the screen
                            // closed.
                            finish();
                        } else {
                            // The server's own error description is shown as it is.
                            showShortToast(httpResultBean.getErrorDesc());
                        }
                    }
                });
    }
}
