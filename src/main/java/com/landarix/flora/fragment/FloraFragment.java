/*
 * Shows the current readings of the user's devices as swipeable pages, one FloraStateFragment per
 * record, with a row of dots marking the page in view. getFloras sends an asynchronous request; on
 * success it rebuilds fragmentList, notifies the pager adapter and redraws the dots, and the page
 * listener lights the dot of the selected page. Reloads come from onStart (at most once per three
 * seconds across instances, via the static timestamp), from the right title button, and from a
 * child page sending what 0 to mHandler. The left title button opens the search screen with the
 * stored serial list.
 */
package com.landarix.flora.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.activity.Search4Activity;
import com.landarix.flora.adapter.MyFlorasPagerAdapter;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.SenseDataUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

//植物状况界面
public class FloraFragment extends BaseFragment {

    private int page = 1;
    /**
     * Set from the reply's page count on each successful reply, before its data is parsed.
     */
    private int totalPage = 1;
    private ViewPager florasViewPager;
    private ArrayList<Fragment> fragmentList;
    private MyFlorasPagerAdapter mfpa;
    /**
     * Hidden once a reply holds at least one record; an empty reply leaves it as it was.
     */
    private ImageView noDeviceView;


    private static Long timestamp = null; // 保存上一次刷新的时间

    /**
     * Given to every child page. Messages with what 0 reload the list with page 0, and super still
     * runs so normal message handling goes on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                getFloras(0);
            }
            super.dispatchMessage(msg);
        }
    };

    private int offset;
    private int currIndex;
    /**
     * One dot per page, in page order, so dot i belongs to fragmentList entry i.
     */
    private List<ImageView> imageViewLists = new ArrayList<ImageView>();
    private int bmpW;
    private LinearLayout mLinearLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates once and caches the view, as in the chart page. initViewPager must run before
        // any reply arrives, because the reply fills fragmentList and notifies mfpa, which it
        // creates.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flora, null);
            initView();
            init();
            initEvent();
            initViewPager();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initView() {
        initTitleBar();
        noDeviceView = (ImageView) rootView.findViewById(R.id.no_device_view);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.point_lay);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        String text = getResources().getString(R.string.zhinengjiankong);
        tvTitle.setText(text);
        tvRight.setBackgroundResource(R.drawable.refresh);
        tvLeft.setBackgroundResource(R.drawable.umeng_socialize_search_icon);
        // setWidth takes pixels, so the search icon is 35 px wide whatever the screen density.
        tvLeft.setWidth(35);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Long now = System.currentTimeMillis();
            // For example, last refresh at 1000 ms and now 3500 gives 2500, which is not over
            // 3000, so the request is skipped. Any exception here is swallowed.
            if (timestamp == null || now - timestamp > 3 * 1000) {
                timestamp = now;
                getFloras(1);
            }
        } catch (Exception e) {
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Empties the bundle without calling super, so nothing is stored for recreation.
        outState.clear();
    }

    protected void initViewPager() {
        this.florasViewPager = (ViewPager) rootView.findViewById(R.id.floraViewPager);
        this.fragmentList = new ArrayList<Fragment>();
        // getFloras later clears and refills this list and calls notifyDataSetChanged, rather than
        // creating a new adapter.
        mfpa = new MyFlorasPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);

        this.florasViewPager.setAdapter(mfpa);
        this.florasViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 切换页卡时更新页面指示点
            @Override
            public void onPageSelected(int position) {
                setCurrentImage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the refresh toast, then reloads with page 0, the same request a child page
            // triggers through mHandler.
            case R.id.tvRight:
                showShortToast(getResources().getString(R.string.shuaxinzhong));
                getFloras(0);
                break;
            case R.id.tvLeft:
                Bundle bundle = new Bundle();
                UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
                // The serial list is passed as one JSON array string under the key "sns".
                bundle.putSerializable("sns", new JSONArray(myInfo.getSN()).toString());
                startActivity(Search4Activity.class, bundle);
                break;
        }
    }

    /**
     * Sends the token and the page number; the result must be a JSON array with one object per
     * device.
     */
    public void getFloras(int page){
        UserInfoBean myInfo = UserInfoBean.getInstance(this.getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        params.put("page", String.valueOf(page));
        String url = "https://www.sensor-cloud.example/service/data/current";
        OkHttpClientManager.getAsyn(url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (isAdded())
                            showShortToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        Logger.e("refresh:" + String.valueOf(success));
                        if (success) {
                            totalPage = result.getPage();
                            JSONArray array;

                            try {
                                array = new JSONArray(result.getResult());
                                // An empty array changes nothing, so the previous pages and dots
                                // stay on screen.
                                if (array.length() > 0) {
                                    noDeviceView.setVisibility(View.GONE);
                                    // The old pages are dropped before the new ones are added, so
                                    // a reload does not append duplicates.
                                    fragmentList.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        SenseDataBean sdb1 = SenseDataUtil.convertJsonObject2DataBean(array.getJSONObject(i));
                                        FloraStateFragment fsf = new FloraStateFragment();
                                        fsf.setSenseDataBean(sdb1);
                                        Logger.e(sdb1.getPhoto());
                                        fsf.setmHandler(mHandler);
                                        fragmentList.add(fsf);
                                    }
                                    mfpa.notifyDataSetChanged();
                                    // Rebuilds the dots to match the new page count; none is lit
                                    // until a page is selected.
                                    initImageViews(fragmentList.size(), getActivity());
                                }
                            } catch (Exception e1) {
                                // 数据无法解析时回到主界面
                                startActivity(MainActivity.class);
                            }
                        }
                    }
                });
    }

    public void initImageViews(int size, Context context) {
        // Old dots are removed from both the list and the layout first, so repeated reloads do not
        // pile them up.
        imageViewLists.clear();
        mLinearLayout.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < size; i++) {
            imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so each dot sits 15 px right of the one before it.
            layoutParams.leftMargin = 15;
            imageView.setImageResource(R.drawable.point_normal);
            imageView.setLayoutParams(layoutParams);
            mLinearLayout.addView(imageView);
            imageViewLists.add(imageView);
        }
    }

    public void setCurrentImage(int index) {
        ImageView iv;
        // An index at or past the dot count changes nothing. For example, with three dots, index 1
        // lights dot 1 and sets dots 0 and 2 to normal, while index 3 leaves them as they were.
        if (index < imageViewLists.size()) {
            for (int i = 0; i < imageViewLists.size(); i++) {
                iv = imageViewLists.get(i);
                if (i == index) {
                    iv.setImageResource(R.drawable.point_select);
                } else {
                    iv.setImageResource(R.drawable.point_normal);
                }
            }
        }
    }

}
