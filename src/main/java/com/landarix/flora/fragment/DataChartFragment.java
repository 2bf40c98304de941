/*
 * Shows a device's recent sensor history as five line charts (temperature, light, air humidity and
 * two soil humidity series), with a spinner for picking the device serial. onStart or the query
 * button calls getFloraHistoryData, which sends an asynchronous request. Its callback refreshes
 * the stored serial list, fills the dcb arrays with each record's high, average and low values,
 * and calls updateCharts to draw them. A failed reply or an empty data array clears every chart
 * through resetCharts instead. The static timestamp is shared by all instances, so returning to
 * the page within ten seconds sends no new request.
 */
package com.landarix.flora.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.DataChartsBean;
import com.landarix.flora.bean.DataHistroy;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.DataHistroyUtil;
import com.landarix.flora.util.LinearTuUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 图表显示植物的检测信息
 *
 *
 */
public class DataChartFragment extends BaseFragment {
    private TextView view;

    private LineChartView tchartView; // 温度检测信息
    private LineChartView lchartView; // 光照检测信息
    private LineChartView dchartView; // 空气湿度检测信息
    private LineChartView schartView; // 土壤湿度检测信息
    /**
     * Second soil humidity chart, drawn from the "2" series of dcb with the yName5 axis name.
     */
    private LineChartView schartView2;

    private EditText et; // 历史信息

    private Button dhQueryBtn; // 按钮

    private Spinner spinner_sn;

    private ArrayAdapter<String> adapter;

    private LineChartView chart;

    private LineChartData data;

    private SenseDataBean senseDataBean;

    TimerTask task;

    private int numberOfLines = 1;

    private int maxNumberOfLines = 3;

    private int numberOfPoints = 3;

    private String yName1; // y轴的单位名称

    private String yName2; // y轴的单位名称

    private String yName3; // y轴的单位名称

    private String yName4; // y轴的单位名称

    private String yName5; // y轴的单位名称

    /**
     * Field initializers run in order, and maxNumberOfLines and numberOfPoints are set above this
     * line, so the array is 3 by 3.
     */
    float[][] lineValues = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasAxes = true;

    private boolean hasAxesNames = true;

    private boolean hasLines = true;

    private boolean hasPoints = true;

    private ValueShape shape = ValueShape.CIRCLE; // 设置点的形状

    private boolean isFilled = false; // 是否要填充

    private boolean hasLabels = false; // 是否有标记

    private boolean hasLabelForSelected = false; // 是否显示label

    private boolean pointsHaveDifferentColor;

    private boolean isCubic = false;

    private List<DataHistroy> dhs; // 数据历史

    /**
     * Last parsed history, null until a successful reply with at least one record; updateCharts
     * does nothing while it is null, and a later empty reply clears the charts but leaves dcb as
     * it was.
     */
    private DataChartsBean dcb = null;

    private String currentSn = null;

    private Timer timer = new Timer();

    /**
     * Static, so one value is shared by every instance of this fragment; it is set only when
     * onStart actually sends a request.
     */
    private static Long timestamp = null; // 保存上一次刷新的时间

    /**
     * Number of days of history asked for, sent as the "day" parameter by both onStart and the
     * query button.
     */
    private int day = 7;

    /**
     * Redraws the charts when it receives a message with what equal to 1, on the looper of the
     * thread that created the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateCharts();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The view is inflated only once and cached in rootView. initEvent must run after initView and
     * init, because it uses dhQueryBtn and spinner_sn, which those two look up. On later calls the
     * cached view is first removed from its old parent, because a view that still has a parent
     * cannot be added to a new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_line_chart, null);
            yName1 = getResources().getString(R.string.temperaturecurve);
            yName2 = getResources().getString(R.string.lightcurve);
            yName3 = getResources().getString(R.string.airrhcurve);
            yName4 = getResources().getString(R.string.soilrhcurve1);
            yName5 = getResources().getString(R.string.soilrhcurve2);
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
    public void onStart() {
        super.onStart();
        Long now = System.currentTimeMillis();
        // Throttles the request: with timestamp 1000 ms, an onStart at 8000 gives 7000, which is
        // not over 10000, so nothing is sent; an onStart at 12000 gives 11000 and sends one. The
        // null serial means no "sn" parameter is sent.
        if (timestamp == null || now - timestamp > 10 * 1000) {
            timestamp = now;
            getFloraHistoryData(null, this.day);
        }
    }

    @Override
    protected void initView() {
        // initTitleBar runs first so the title text is set before the rest of the view is used.
        initTitleBar();
        dhQueryBtn = (Button) rootView.findViewById(R.id.button_dh_query);
    }

    // 这里主要是title标签文字初始化
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        String text = getResources().getString(R.string.historicaldata);
        tvTitle.setText(text);
    }

    @Override
    protected void init() {
        spinner_sn = (Spinner)rootView.findViewById(R.id.spinner_sn2);
        tchartView = (LineChartView) rootView.findViewById(R.id.chart_temp);
        lchartView = (LineChartView) rootView.findViewById(R.id.chart_light);
        dchartView = (LineChartView) rootView
                .findViewById(R.id.chart_dwetness);
        schartView = (LineChartView) rootView
                .findViewById(R.id.chart_swetness);
        schartView2 = (LineChartView) rootView
                .findViewById(R.id.chart_swetness2);
        et = (EditText) rootView.findViewById(R.id.data_histroy_Text);
    }

    /*
    * reset the five charts
    */
    public void resetCharts() {
        // Passes null data to each chart with its own axis name, so all five empty charts still
        // show their labels.
        showShortToast(getResources().getString(R.string.nodata));
        LinearTuUtil.resetViewport(null, yName1, tchartView);
        LinearTuUtil.resetViewport(null, yName2, lchartView);
        LinearTuUtil.resetViewport(null, yName3, dchartView);
        LinearTuUtil.resetViewport(null, yName4, schartView);
        LinearTuUtil.resetViewport(null, yName5, schartView2);
    }

    /*
    * redraw the charts from DataChartsBean
    */
    public void updateCharts() {
        // The spinner is rebuilt first because the reply that set dcb may also have replaced the
        // stored serial list. An empty days array means there is nothing to plot, so the charts
        // are cleared.
        if (dcb != null) {
            updateSnSpinner();
            if (dcb.getDays().length <= 0) {
                resetCharts();
            } else {
                // Each chart gets its high, average and low series in that order, with the days as
                // x values; the first argument is 50 for temperature and 100 for the other four
                // charts.
                LinearTuUtil.showTuBiao(50, yName1, null, tchartView,
                        Arrays.asList(dcb.getTempH()),
                        Arrays.asList(dcb.getTempA()),
                        Arrays.asList(dcb.getTempL()), dcb.getDays());

                LinearTuUtil.showTuBiao(100, yName2, null, lchartView,
                        Arrays.asList(dcb.getLightH()),
                        Arrays.asList(dcb.getLightA()),
                        Arrays.asList(dcb.getLightL()), dcb.getDays());

                LinearTuUtil.showTuBiao(100, yName3, null, dchartView,
                        Arrays.asList(dcb.getDwetnessH()),
                        Arrays.asList(dcb.getDwetnessA()),
                        Arrays.asList(dcb.getDwetnessL()), dcb.getDays());

                LinearTuUtil.showTuBiao(100, yName4, null, schartView,
                        Arrays.asList(dcb.getSwetnessH1()),
                        Arrays.asList(dcb.getSwetnessA1()),
                        Arrays.asList(dcb.getSwetnessL1()), dcb.getDays());

                LinearTuUtil.showTuBiao(100, yName5, null, schartView2,
                        Arrays.asList(dcb.getSwetnessH2()),
                        Arrays.asList(dcb.getSwetnessA2()),
                        Arrays.asList(dcb.getSwetnessL2()), dcb.getDays());

                // Shows the reply's "content" text in the history box, only when there is data to
                // plot.
                et.setText(dcb.getContent());
            }
        }

    }


    /**
     * Copies the chart's maximum viewport, fixes y to 0..100 and x to 0..numberOfPoints-1 (0..2
     * here), and sets it as both the maximum and the current viewport, so the whole range is in
     * view.
     */
    private void resetViewport() {
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = numberOfPoints - 1;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empties the bundle without calling super, so nothing is stored for recreation.
        outState.clear();
    }


    @Override
    protected void initEvent() {
        // The adapter is filled before the listener is set. The listener only logs the choice; the
        // query button reads the selected serial at click time.
        updateSnSpinner();
        spinner_sn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Logger.e("info-----------" + spinner_sn.getSelectedItem().toString()
                        +"----" + spinner_sn.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                showShortToast(getResources().getString(R.string.selectdevice));
            }
        });

        // Routes the button's clicks to this fragment's onClick.
        dhQueryBtn.setOnClickListener(this);
    }

    private void updateSnSpinner() {
        try {
            List<String> snList = UserInfoBean.getInstance(getActivity()).getSN();
            if(null != snList && snList.size() > 0){
                // The selected position is read before the adapter is replaced and then restored,
                // so a refresh keeps the same row chosen as long as the list still has that index.
                int pos = spinner_sn.getSelectedItemPosition();
                spinner_sn.setPrompt(getResources().getString(R.string.devicesn));
                adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, snList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_sn.setAdapter(adapter);
                spinner_sn.setSelection(pos);
                spinner_sn.setVisibility(View.VISIBLE);
            }else{
                // A null or empty serial list leaves the spinner as it was and only shows a toast.
                showShortToast(getResources().getString(R.string.unbound));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initViewPager() {
    }


    /**
     * Sends a history request for the serial currently selected in the spinner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dh_query:// 查询所选设备的历史数据
                String currentSn = null;
                try {
                    // With an empty spinner getSelectedItem returns null, so toString throws; the
                    // catch logs it and no request is sent.
                    currentSn = spinner_sn.getSelectedItem().toString();
                    Logger.e(currentSn);
                    if(null != currentSn){
                        getFloraHistoryData(currentSn, this.day);
                    }
                }catch (Exception e) {
                    Logger.e("sn get error from spinner");
                }

                break;
        }
    }

    /**
     * The token and day are always sent, and the serial only when one is given. The reply arrives
     * in the callbacks below; onError shows its toast only while the fragment is attached, because
     * getString needs an attached fragment.
     */
    public void getFloraHistoryData(String sn, final int day) {
        UserInfoBean myInfo = UserInfoBean.getInstance(this.getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        if(null != sn){
            params.put("sn", sn);
        }
        params.put("day", String.valueOf(day));
        String url = "https://www.sensor-cloud.example/service/data/curve";
        OkHttpClientManager.getAsyn(url, params,
                new OkHttpClientManager.ResultCallback<String>() {


                    @Override
                    public void onError(Request request, Exception e) {
                        if (isAdded())
                            showShortToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.e(response);
                        // A reply that comes after the page has left its screen is dropped.
                        if (!isAdded())
                            return;
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        if (success) {
                            try {
                                dhs = new ArrayList<DataHistroy>();
                                // getJSONArray and getString throw JSONException when a key is
                                // missing; the catch below only prints it, so the charts keep what
                                // they showed.
                                JSONObject jsonObj = new JSONObject(result.getResult());
                                JSONArray sns = jsonObj.getJSONArray("sn");
                                JSONArray array = jsonObj.getJSONArray("data");
                                // The stored serial list is replaced only when the reply lists at
                                // least one serial; an empty list keeps the old one.
                                if (sns.length() > 0){
                                    List<String> snList = new ArrayList<>();
                                    for (int i = 0; i < sns.length(); i++) {
                                        snList.add(sns.get(i).toString());
                                    }
                                    UserInfoBean.getInstance(getActivity()).setSn(snList);
                                }
                                if (array.length() <= 0) {
                                    resetCharts();
                                } else {
                                    // dcb is sized to the record count, and index i of every
                                    // series and of the days array comes from record i.
                                    dcb = new DataChartsBean(array.length());
                                    dcb.setContent(jsonObj.getString("content"));
                                    for(int i=0; i<array.length(); i++) {
                                        DataHistroy dh = DataHistroyUtil.convertJsonObject2DataBean(array.getJSONObject(i));
                                        dcb.getDays()[i] = dh.getTime();
                                        // Air humidity, light and temperature are unboxed without
                                        // null checks, so every record must carry them. intValue()
                                        // truncates, for example 23.7 becomes 23.0f.
                                        dcb.getDwetnessA()[i] = (float) dh.getDwetness().intValue();
                                        dcb.getDwetnessH()[i] = (float) dh.getHdwetness().intValue();
                                        dcb.getDwetnessL()[i] = (float) dh.getLdwetness().intValue();
                                        // If any of the three first-sensor soil values is null,
                                        // all three become 0 for that record. For example, an
                                        // average of 40.2 with a null high gives 0, 0, 0.
                                        if(dh.getSwetness() == null || dh.getHswetness()==null || dh.getLswetness()==null){
                                            dcb.getSwetnessA1()[i] = 0f;
                                            dcb.getSwetnessH1()[i] = 0f;
                                            dcb.getSwetnessL1()[i] = 0f;
                                        }else{
                                            dcb.getSwetnessA1()[i] = (float) dh.getSwetness().intValue();
                                            dcb.getSwetnessH1()[i] = (float) dh.getHswetness().intValue();
                                            dcb.getSwetnessL1()[i] = (float) dh.getLswetness().intValue();
                                        }
                                        // Same rule for the second soil sensor, checked on its
                                        // own, so one sensor can read 0 while the other keeps its
                                        // values.
                                        if(dh.getSwetness2() == null || dh.getHswetness2() == null || dh.getLswetness2() == null){
                                            dcb.getSwetnessA2()[i] = 0f;
                                            dcb.getSwetnessH2()[i] = 0f;
                                            dcb.getSwetnessL2()[i] = 0f;
                                        }else{
                                            dcb.getSwetnessA2()[i] = (float) dh.getSwetness2().intValue();
                                            dcb.getSwetnessH2()[i] = (float) dh.getHswetness2().intValue();
                                            dcb.getSwetnessL2()[i] = (float) dh.getLswetness2().intValue();
                                        }
                                        dcb.getLightA()[i] = (float) dh.getLight().intValue();
                                        dcb.getLightH()[i] = (float) dh.getHlight().intValue();
                                        dcb.getLightL()[i] = (float) dh.getLlight().intValue();
                                        dcb.getTempA()[i] = (float) dh.getTemp().intValue();
                                        dcb.getTempH()[i] = (float) dh.getHtemp().intValue();
                                        dcb.getTempL()[i] = (float) dh.getLtemp().intValue();
                                    }
                                    // Charts are redrawn from the new dcb before the refresh toast
                                    // is shown.
                                    updateCharts();
                                    showShortToast(getResources().getString(R.string.refresh));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A reply that is not a success clears the charts; dcb keeps its last
                            // data.
                            resetCharts();
                        }
                    }
                });
    }


}
