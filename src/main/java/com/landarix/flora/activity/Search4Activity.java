/*
 * Lists device serial numbers passed in as a JSON array string under the "sns" extra and opens a
 * detail screen for the one tapped. Serials starting with AB or AC go through a dialog that adds
 * an "apopore" value of 1 or 2 and then open SearchNomalDetailActivity. Other serials open
 * SearchDetailActivity with only the serial. init fills sns, which the click handler set in
 * initEvent indexes by position. getFloras separately asks the current-data service about one
 * serial.
 */
package com.landarix.flora.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Search4Activity extends BaseActivity {

    ListView lv;
    /**
     * The parsed serials, in list order; the adapter and the click handler share this list, so row
     * i shows sns.get(i).
     */
    private List<String> sns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        init();

        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search4);
        initTitleBar();
        lv = (ListView) findViewById(R.id.as_search_results);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText("搜索");
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        final Bundle bundle = this.getIntent().getExtras();

        try {
            // The extra is turned back into text with toString, so a String or a JSONArray stored
            // under "sns" parses the same way.
            JSONArray ja = new JSONArray(bundle.get("sns").toString());
            sns = new ArrayList<String>();
            for (int i = 0; i < ja.length(); i++) {
                // Each element is stored by its toString, so a number becomes its text form: 123
                // becomes "123".
                sns.add(ja.get(i).toString());
            }
            lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, sns));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sn = sns.get(position);

                // The bundle is final so the dialog button listeners can add the outlet number to
                // it before the screen starts.
                final Bundle bundle = new Bundle();

                bundle.putSerializable("sn", sn);
                if (sn != null) {
                    try {
                        // AB/AC devices have two outlets; ask which one to show
                        if (sn.startsWith("AB") || sn.startsWith("AC")) {
                            new AlertDialog.Builder(Search4Activity.this).setTitle("选择植物")
                                    .setMessage("按出水口序号(1/2)选择")
                                    .setPositiveButton("1号孔", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button stores 1 under "apopore" and the
                                            // negative button stores 2, each as an Integer.
                                            bundle.putSerializable("apopore", 1);
                                            startActivity(SearchNomalDetailActivity.class, bundle);
                                        }
                                    })
                                    .setNegativeButton("2号孔", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            bundle.putSerializable("apopore", 2);
                                            startActivity(SearchNomalDetailActivity.class, bundle);
                                        }
                                    })
                                    .show();
                        } else {
                            // Other serials skip the dialog and carry only "sn".
                            startActivity(SearchDetailActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the left title button is handled here; it closes the screen.
        switch (v.getId()) {
            case R.id.tvLeft:
                finish();
                break;
        }
    }


    /**
     * Takes a single serial and sends it together with the user token.
     */
    public void getFloras(String sn) {
        UserInfoBean myinfo = UserInfoBean.getInstance(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myinfo.getToken());
        params.put("sn", sn);

        OkHttpClientManager.getAsyn("https://www.greenhub.example/service/data/current", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                HttpResultBean bean = new HttpResultBean(response);
                boolean isOk = bean.isSuccess();
                Logger.e("refresh:" + String.valueOf(isOk));

                // MainActivity starts only when the reply succeeds but its result cannot be parsed
                // as a JSON array. A parsable array, an unsuccessful reply or an error does
                // nothing further.
                if (isOk) {
                    JSONArray array = null;
                    try {
                        array = new JSONArray(bean.getResult());
                        array.length();
                    } catch (Exception e) {
                        startActivity(MainActivity.class);
                    }
                }
            }
        });
    }

}
