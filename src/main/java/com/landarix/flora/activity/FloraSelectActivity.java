/*
 * Lets the user pick a plant from a paged list fetched from the floras service, optionally
 * filtered by name, and returns the chosen FloraBean to the caller as the activity result.
 * Searching, pull-to-refresh and scrolling to the end all lead into getCategoryList. Its reply is
 * parsed by updateCategoryList into the shared floraArray behind categoryAdapter. The fields page,
 * totalPage and searchName carry paging and filter state between these listeners and the network
 * callbacks. initView must run before init, because init attaches the adapter to the list view and
 * sends the first unfiltered request.
 */
package com.landarix.flora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.adapter.CategoryAdapter;
import com.landarix.flora.bean.FloraBean;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloraSelectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener{
    private PullToRefreshListView pullToRefreshView;

    private ListView categoryListView;

    private CategoryAdapter categoryAdapter;

    /**
     * These are the rows shown by categoryAdapter, in reply order; onItemClick indexes into this
     * list directly.
     */
    private ArrayList<FloraBean> floraArray;

    private EditText searchText;

    private TextView searchTv;

    private int page = 1;
    private int totalPage = 1;
    /** The name of the last search; null for the unfiltered list. */
    private String searchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        init();

        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_category);

        pullToRefreshView = (PullToRefreshListView)findViewById(R.id.pullToRefreshView);
        categoryListView = pullToRefreshView.getRefreshableView();

        initTitleBar();

        searchText = (EditText) findViewById(R.id.category_et);
        searchTv = (TextView) findViewById(R.id.category_c);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        tvTitle.setText(R.string.xuanzezhiwu);
        tvLeft.setText(R.string.button_back);
        tvRight.setText("");
    }

    @Override
    protected void init() {
        floraArray = new ArrayList<FloraBean>();
        categoryAdapter = new CategoryAdapter(this, floraArray);
        categoryListView.setAdapter(categoryAdapter);

        // The initial load has no name filter.
        getCategoryList(page, null);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        pullToRefreshView.setOnRefreshListener(this);
        pullToRefreshView.setOnLastItemVisibleListener(this);
        pullToRefreshView.setOnItemClickListener(this);

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends no request. A search starts at page 1.
                if(searchText.getText().toString().length() > 0){
                    Logger.e(searchText.getText().toString());
                    page = 1;
                    // The raw text is stored so later pages of this search use the same filter.
                    // Text of only spaces passes the length check, but getCategoryList then sends
                    // no name parameter, so the unfiltered list comes back.
                    searchName = searchText.getText().toString();
                    getCategoryList(page, searchName);
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text sets the button label back to "搜索".
                searchTv.setText("搜索");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * name is sent only when it has content that is not blank; null or whitespace-only names
     * request the unfiltered list. Example: " rose " is sent untrimmed, while "   " is dropped.
     */
    private void getCategoryList(int page, String name){
        UserInfoBean myinfo = UserInfoBean.getInstance(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myinfo.getToken());
        params.put("page", String.valueOf(page));

        if(name != null && !name.trim().equals("")){
            params.put("name", name);
        }

        OkHttpClientManager.getAsyn("https://www.greenhub.example/service/floras", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure only closes the indicator; page keeps the value onLastItemVisible
                // already moved it to.
                pullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                Logger.d(response);
                HttpResultBean bean = new HttpResultBean(response);
                boolean isOk = bean.isSuccess();
                if (isOk) {
                    // totalPage is taken from every successful reply, filtered searches included,
                    // so the scroll limit follows the current filter.
                    totalPage = bean.getPage();
                    JSONArray array = null;
                    try {
                        array = new JSONArray(bean.getResult());
                        updateCategoryList(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pullToRefreshView.onRefreshComplete();
            }
        });
    }

    private void updateCategoryList(JSONArray ja){
        if (ja != null) {
            // The page field, not the request's argument, decides whether to clear; a new search
            // or refresh sets it to 1 before the request is sent.
            if(page == 1){
                floraArray.clear();
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                FloraBean b = new FloraBean();
                // FloraBean.parse maps the JSON fields onto the bean.
                b.parse(jo);
                floraArray.add(b);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLastItemVisible() {
        if(page < totalPage) {
            page++;
            // Paging keeps the last search's name filter.
            getCategoryList(page, searchName);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        page = 1;
        // Resetting page first makes updateCategoryList clear the old rows when the reply arrives.
        // Pull-to-refresh reloads the unfiltered list.
        searchName = null;
        getCategoryList(page, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the pull-to-refresh header row
        FloraBean bean = floraArray.get(position - 1);

        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The caller reads the pick from the "data" extra as a Serializable FloraBean.
        b.putSerializable("data", bean);
        intent.putExtras(b);

        setResult(RESULT_OK, intent);
        // Finishing right after setResult hands the selection back to the activity that started
        // this one for a result.
        finish();
    }
}
