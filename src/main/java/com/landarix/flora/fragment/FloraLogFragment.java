/*
 * Shows alarm log entries from a remote service as a paged list: pulling down reloads from page 1,
 * and scrolling to the last item loads the next page. The view and list are built once and reused.
 * getLogs sends the token and a page number. Its callback parses the result into logArray through
 * updateLogList, then ends the refresh indicator. The field page is raised before each later-page
 * request and lowered again when that request fails, while totalPage from the last successful
 * response limits how far scrolling may go.
 */
package com.landarix.flora.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FloraLogFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {

    private PullToRefreshListView pullToRefreshView;

    private FloraLogAdapter logAdapter;

    private ListView logListView;

    private ArrayList<FloraLogBean> logArray;

    private int page = 1;

    private int totalPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives when the fragment's view is recreated. A reused view is detached from
        // its old parent first, because Android will not add a view that already has a parent to
        // the new container.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.activity_flora_log, null);
            initView();
            // Must run after initView, because it sets the adapter on logListView, which initView
            // looks up.
            init();
            initEvent();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initView() {
        initTitleBar();

        pullToRefreshView = (PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshView);
        logListView = pullToRefreshView.getRefreshableView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_log);
    }

    @Override
    protected void init() {
        logArray = new ArrayList<FloraLogBean>();

        logAdapter = new FloraLogAdapter(getActivity(), logArray);
        logListView.setAdapter(logAdapter);

        // 获取告警记录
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

    }

    /**
     * The parameter page hides the field of the same name. The callback compares and rolls back
     * using the requested number, so a failed request for page 3 sets the field back to 2.
     */
    private void getLogs(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoBean.getInstance(getActivity()).getToken());
        params.put("page", String.valueOf(page));
        OkHttpClientManager.getAsyn("https://www.service.example/service/flora/alarm", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed later page is asked for again on the next scroll.
                if (page > 1) FloraLogFragment.this.page = page - 1;
                pullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                Logger.e(response);

                HttpResultBean resultBean = new HttpResultBean(response);
                boolean success = resultBean.isSuccess();
                if (success) {
                    // totalPage is replaced by every successful response. A value of 0 shows the
                    // no-data background and leaves the current list as it was.
                    totalPage = resultBean.getPage();
                    if (totalPage > 0) {
                        try {
                            // Clears the no-data background that an earlier empty response may
                            // have set.
                            pullToRefreshView.setBackgroundResource(R.color.white);

                            JSONArray data = new JSONArray(resultBean.getResult());
                            updateLogList(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page > 1) FloraLogFragment.this.page = page - 1;
                        }
                    } else {
                        pullToRefreshView.setBackgroundResource(R.drawable.bg_no_data);
                    }
                } else if (page > 1) {
                    // A response that is not successful also rolls back a later page, so the next
                    // scroll asks for it again.
                    FloraLogFragment.this.page = page - 1;
                }

                // Stops the pull-to-refresh indicator after every response, successful or not.
                pullToRefreshView.onRefreshComplete();
            }
        });
    }

    private void updateLogList(JSONArray data) {
        if (null != data) {
            // Reads the field page, not the requested one. On page 1, after a refresh or at
            // startup, the list is replaced. On page 2 or later, its items are added after those
            // already shown.
            if (1 == page) {
                logArray.clear();
            }

            for (int i=0; i<data.length(); i++) {
                FloraLogBean floraLogBean = new FloraLogBean();
                JSONObject jsonItem = data.optJSONObject(i);

                floraLogBean.setContent(jsonItem.optString("content"));
                floraLogBean.setTime(jsonItem.optString("timestamp"));

                logArray.add(floraLogBean);
            }

            logAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLastItemVisible() {
        // totalPage comes from the last successful response. page advances only while below it, so
        // scrolling to the end never requests past the last page; a failed page moves it back.
        if (page < totalPage) {
            page++;
            getLogs(page);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes updateLogList clear the old entries when the reply arrives, instead
        // of appending to them.
        page = 1;
        getLogs(page);
    }
}
