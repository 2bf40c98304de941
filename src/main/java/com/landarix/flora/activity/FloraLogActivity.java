/*
 * Shows a paged list of log entries fetched from the flora alarm service. Pull-to-refresh reloads
 * from page 1, and scrolling to the last row loads the next page. onCreate runs initView, init and
 * initEvent in that order, because init needs the list view found by initView and sends the first
 * request. Each reply from getLogs is parsed into FloraLogBean rows by updateLogList, which clears
 * the shared logArray only when page is 1 and otherwise appends. The page and totalPage fields are
 * shared between the scroll and refresh listeners and the network callbacks.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.adapter.FloraLogAdapter;
import com.landarix.flora.bean.FloraLogBean;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloraLogActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener{
    private PullToRefreshListView pullToRefreshView;

    private ListView logListView;

    private FloraLogAdapter logAdapter;

    /**
     * The activity owns this list and shares it with logAdapter. It is changed in place, so the
     * adapter shows the new rows once notifyDataSetChanged is called.
     */
    private ArrayList<FloraLogBean> logArray;

    /**
     * page is the last page loaded or being requested; a later page that fails moves it back
     * one. totalPage is taken from each successful reply and caps
     * onLastItemVisible.
     */
    private int page = 1;
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        init();

        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_flora_log);
        initTitleBar();

        pullToRefreshView = (PullToRefreshListView)findViewById(R.id.pullToRefreshView);
        // The adapter is set on this inner ListView, not on the pull-to-refresh wrapper.
        logListView = pullToRefreshView.getRefreshableView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_log);
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        logArray = new ArrayList<FloraLogBean>();
        logAdapter = new FloraLogAdapter(this, logArray);
        logListView.setAdapter(logAdapter);

        // This is the first load, with page at 1, so the reply replaces any rows.
        getLogs(page);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        pullToRefreshView.setOnRefreshListener(this);
        pullToRefreshView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The page argument shadows the field, and the callbacks below read the argument. Each
     * roll-back therefore uses the page this request asked for: a failed request for page 3 sets
     * the field to 2.
     */
    private void getLogs(int page){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserInfoBean.getInstance(this).getToken());
        params.put("page", String.valueOf(page));

        OkHttpClientManager.getAsyn("https://www.greenhub.example/service/flora/alarm", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The pull-to-refresh indicator is closed on failure as well as on success, so it
                // never stays shown. A failed later page is asked for again on the next scroll.
                if (page > 1) FloraLogActivity.this.page = page - 1;
                pullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                Logger.e(response);
                HttpResultBean bean = new HttpResultBean(response);
                boolean isOk = bean.isSuccess();
                if (isOk) {
                    // totalPage is updated before the result is parsed, so a reply whose result
                    // array cannot be parsed still changes the paging limit.
                    totalPage = bean.getPage();
                    JSONArray array = null;
                    try {
                        array = new JSONArray(bean.getResult());
                        updateLogList(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed result array is treated like a failed page.
                        if (page > 1) FloraLogActivity.this.page = page - 1;
                    }
                } else if (page > 1) {
                    FloraLogActivity.this.page = page - 1;
                }
                pullToRefreshView.onRefreshComplete();
            }
        });
    }

    private void updateLogList(JSONArray ja){
        if (ja != null) {
            // Page 1 means a first load or a refresh, so the old rows are dropped; later pages are
            // appended.
            if(page == 1){
                logArray.clear();
            }
            for (int i = 0; i < ja.length(); i++) {
                FloraLogBean b = new FloraLogBean();
                JSONObject jo = ja.optJSONObject(i);
                // optString gives an empty string for a missing key, so rows without content or
                // timestamp still appear.
                b.setContent(jo.optString("content"));
                b.setTime(jo.optString("timestamp"));

                logArray.add(b);
            }
            logAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Example: with totalPage 3, reaching the end on page 3 sends nothing. On page 2 it sets
        // page to 3 and requests page 3 before the reply arrives.
        if(page < totalPage) {
            page++;
            getLogs(page);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Going back to 1 makes updateLogList clear the list when this reply lands.
        page = 1;
        getLogs(page);
    }

}
