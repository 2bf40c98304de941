/*
 * Shows a device's sensor history as five line charts: temperature, light, air humidity and two
 * soil humidity channels. Each chart draws a high, an average and a low curve. onStart asks the
 * server for the selected serial's history, throttled by a static timestamp; the query button asks
 * again on demand. The JSON reply is copied into a DataChartsBean and the stored serial list.
 * updateCharts then refills the spinner and rebuilds every chart from that bean. Chart titles gain
 * warning text when a high or low value crosses a fixed threshold.
 */
package com.landarix.flora.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.DataChartsBean;
import com.landarix.flora.bean.DataHistroy;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.DataHistroyUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose view is built once and cached in rootView, so the charts, spinner and last data
 * stay alive when the fragment is shown again.
 */
public class MPDataChartFragment extends BaseFragment{

	private Button dhQueryBtn;  
	private List<DataHistroy> dhs;
	private Spinner spinner_sn;
	private EditText et;
	private ArrayAdapter<String> adapter;
	private LineChart chart1,chart2,chart3,chart4,chart5;
	/**
	 * Last successfully parsed history; null until the first non-empty reply arrives, and
	 * updateCharts treats null as "clear all charts".
	 */
	private DataChartsBean dcb=null;
	/**
	 * Number of days requested from the server; nothing in this class changes it, so every request
	 * sends "7".
	 */
	private int day=7;
	private String yName1,yName2,yName3,yName4,yName5;
	/**
	 * Static, so the 10-second request throttle in onStart is shared by every instance of this
	 * fragment, not kept per instance.
	 */
	private static Long timestamp = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates the layout and wires everything; the order matters, since
		// initEvent uses the spinner and button that initView and init look up.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mp_line_chart, null);
			yName1=getResources().getString(R.string.temperaturecurve);
			yName2=getResources().getString(R.string.lightcurve);
			yName3=getResources().getString(R.string.airrhcurve);
			yName4=getResources().getString(R.string.soilrhcurve1);
			yName5=getResources().getString(R.string.soilrhcurve2);
			initView();
			init();
			initEvent();	
		} else {
			// A cached view may still be attached to the parent of a previous onCreateView; it
			// must be detached before being returned, or adding it again would fail.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	@Override
	public void onStart(){
		super.onStart();
		//如果时间在http请求间隔内, 就不再请求
		Long now = System.currentTimeMillis();
		// The window is 1000*10 = 10,000 ms; a start 9 s after the last request fetches nothing,
		// one at 11 s fetches again for the serial the spinner shows (none while it has none).
		if(timestamp==null||now-timestamp>1000*10){
			timestamp=now;
			// A null serial is passed through, and getFloraHistoryData then omits the "sn"
			// parameter from the request.
			getFloraHistoryData(spinner_sn.getSelectedItem()==null?null:spinner_sn.getSelectedItem().toString(),day);
		}
	}
	@Override
	protected void initView() {
		//标题
		initTitleBar();
		// The query button is only looked up here; its click listener is attached later in
		// initEvent.
		dhQueryBtn = (Button) rootView.findViewById(R.id.button_dh_query);
		
	}
	
	/**
	 * 设置标题栏
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// tvTitle comes from the base class's initTitleBar, so the super call must run first.
		tvTitle.setText(getResources().getString(R.string.historicaldata));
	}


	@Override
	protected void init() {
		chart1 = (LineChart) rootView.findViewById(R.id.chart1);
		chart2 = (LineChart) rootView.findViewById(R.id.chart2);
		chart3 = (LineChart) rootView.findViewById(R.id.chart3);
		chart4 = (LineChart) rootView.findViewById(R.id.chart4);
		chart5 = (LineChart) rootView.findViewById(R.id.chart5);
		spinner_sn = (Spinner) this.rootView.findViewById(R.id.spinner_sn2);
		// Text box that shows the server's "content" text for the current history.
		et=(EditText)rootView.findViewById(R.id.data_histroy_Text);
		// create a custom MarkerView (extend MarkerView) and specify the layout
		// to use for it
		MarkerView mv = new MyMarkerView(getActivity(), R.layout.marker_view);
		// set the marker to the chart
		chart1.setMarkerView(mv);
		// On a fresh fragment dcb is still null here, so this call only clears the five charts and
		// sets their descriptions.
		updateCharts();
	}

	

	@Override
	public void onClick(View v) {
		// Only the query button is handled; it forwards the spinner's current serial to a new
		// request.
		switch(v.getId()){
		case R.id.button_dh_query:
			try {
				// With no selected item, toString throws; the catch below then logs the problem,
				// and no request is sent.
				String currentSn = spinner_sn.getSelectedItem().toString();
				Logger.e(currentSn);
				if(currentSn!=null){
					getFloraHistoryData(currentSn,day);
				}
			} catch (Exception e) {
				Logger.e("sn get error from spinner");
			}
		break;
		}
	}
	/**
	 * Puts every chart back to its empty state with its plain title, without warning text.
	 */
	private void resetCharts(){
		setChart(chart1,yName1);
		setChart(chart2,yName2);
		setChart(chart3,yName3);
		setChart(chart4,yName4);
		setChart(chart5,yName5);
	}
	private void setChart(LineChart mChart,String description){
		
		mChart.setDescription(description);
		mChart.setNoDataTextDescription("no data");
		// Values are cleared only when the chart holds data, so an empty chart is left as it is.
		if(mChart.getLineData() != null)
			mChart.clearValues();
		mChart.notifyDataSetChanged();
       	mChart.invalidate();
	}
	/**
	 * Rebuilds the spinner from the serials saved in UserInfoBean; the replies in
	 * getFloraHistoryData refresh that list.
	 */
	private void updateSnSpinner(){
		try{
			List<String> snList = UserInfoBean.getInstance(getActivity()).getSN();
			if(snList!=null&&snList.size()>0){
				// The old position is read before the adapter is replaced, so the same index stays
				// selected after the rebuild, provided the list still has that many entries.
				int pos = spinner_sn.getSelectedItemPosition();
				spinner_sn.setPrompt(getResources().getString(R.string.devicesn));
				adapter=new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, snList);  
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				spinner_sn.setAdapter(adapter); 
				spinner_sn.setSelection(pos);
				spinner_sn.setVisibility(View.VISIBLE);  
			}else{
				// An empty or missing list leaves the spinner as it was and only tells the user no
				// device is bound.
				showShortToast(getResources().getString(R.string.unbound));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Entry point for redrawing: called from init with no data and from each successful reply with
	 * fresh data.
	 */
	public void updateCharts(){
		
		if(dcb==null){
			resetCharts();
		}else{
			// The spinner is refreshed first, so the check below on the "AD" prefix reads the
			// serial after the rebuild.
			updateSnSpinner();
			if(dcb.getDays().length<=0){
				resetCharts();
			}else{
				// Each chart gets its three curves from the matching high, average and low arrays,
				// all indexed by the same day labels.
				initChart(null,50, chart1, makeLineData(dcb.getTempH(),dcb.getTempA(),dcb.getTempL(),dcb.getDays()),getYname1());
				initChart(null,100, chart2, makeLineData(dcb.getLightH(),dcb.getLightA(),dcb.getLightL(),dcb.getDays()), getYname2());
				initChart(null,100, chart3, makeLineData(dcb.getDwetnessH(),dcb.getDwetnessA(),dcb.getDwetnessL(),dcb.getDays()), getYname3());
				initChart(null, 100,chart4, makeLineData(dcb.getSwetnessH1(),dcb.getSwetnessA1(),dcb.getSwetnessL1(),dcb.getDays()), getYname4());
				initChart(null,100, chart5, makeLineData(dcb.getSwetnessH2(),dcb.getSwetnessA2(),dcb.getSwetnessL2(),dcb.getDays()),getYname5());
				// Devices whose serial starts with "AD" hide the fifth chart; the others show it.
				if(spinner_sn.getSelectedItem()!=null&&spinner_sn.getSelectedItem().toString().startsWith("AD")){
					chart5.setVisibility(View.GONE);
				}else{
					chart5.setVisibility(View.VISIBLE);
				}
				this.et.setText(dcb.getContent());
			}
		}
	}
	/**
	 * 给出温度的曲线名称，这里判断当前温度是否超过警报阀值，
	 * 如果是就在名称后面加一些提醒文字
	 */
	private String getYname1() {
		// The low loop only runs when the high array exists, and the first breach found decides
		// the label. A high breach wins over a low one: tempH {30, 33} with tempL {3} gives the
		// high-temperature warning.
		if (dcb != null) {
			if (dcb.getTempH() != null) {
				//如果有超过阀值的，直接返回本方法
				for (Float f : dcb.getTempH()) {
					if (f > 32) {
						return yName1+"\n高温预警";
					}
				}
				//判断温度是否有低于阀值
				for (Float f : dcb.getTempL()) {
					if(f<5){
						return yName1+"\n低温预警";
					}
				}
			}
		}
		return yName1;
	}
	
	/**
	 * 给出光照的曲线名称，这里判断当前光照是否超过警报阀值，
	 * 如果是就在名称后面加一些提醒文字
	 */
	private String getYname2() {
		// Same scheme as temperature: any high over 3000 gives the strong-light note before lows
		// are checked; otherwise any low under 9 gives the weak-light note.
		if (dcb != null) {
			if (dcb.getLightH() != null) {
				//如果有超过阀值的，直接返回本方法
				for (Float f : dcb.getLightH()) {
					if (f > 3000) {
						return yName2+"\n光照有些强";
					}
				}
				//判断光照是否有低于阀值
				for (Float f : dcb.getLightL()) {
					if(f<9){
						return yName2+"\n光照太弱";
					}
				}
			}
		}
		return yName2;
	}
	
	/**
	 * 给出空气湿度的曲线名称，这里判断当前空气湿度是否超过警报阀值，
	 * 如果是就在名称后面加一些提醒文字
	 */
	private String getYname3() {
		// Any high over 75 marks the air as humid; otherwise any low under 15 marks it as dry;
		// with neither, the plain title is returned.
		if (dcb != null) {
			if (dcb.getDwetnessH() != null) {
				//如果有超过阀值的，直接返回本方法
				for (Float f : dcb.getDwetnessH()) {
					if (f > 75) {
						return yName3+"\n空气湿度重";
					}
				}
				//判断空气湿度是否有低于阀值
				for (Float f : dcb.getDwetnessL()) {
					if(f<15){
						return yName3+"\n空气干燥";
					}
				}
			}
		}
		return yName3;
	}
	
	/**
	 * 给出土壤湿度的曲线名称，如果湿度超过70RH或低于7RH，就报警
	 */
	private String getYname4() {
		// The first soil channel uses the 70 and 7 thresholds. Readings that were missing were
		// stored as 0, and 0 is under 7, so a missing reading shows the too-dry note.
		if (dcb != null) {
			if (dcb.getSwetnessH1() != null) {
				//如果有超过阀值的，直接返回本方法
				for (Float f : dcb.getSwetnessH1()) {
					if (f > 70) {
						return yName4+"\n土壤过湿";
					}
				}
				//判断土壤湿度是否有低于阀值
				for (Float f : dcb.getSwetnessL1()) {
					if(f<7){
						return yName4+"\n土壤过干";
					}
				}
			}
		}
		return yName4;
	}
	
	/**
	 * 给出土壤湿度的曲线名称，如果湿度超过70RH或低于7RH，就报警
	 */
	private String getYname5() {
		// Same thresholds for the second soil channel, read from its own H2 and L2 arrays;
		// zero-filled missing readings also count as too dry here.
		if (dcb != null) {
			if (dcb.getSwetnessH2() != null) {
				//如果有超过阀值的，直接返回本方法
				for (Float f : dcb.getSwetnessH2()) {
					if (f > 70) {
						return yName5+"\n土壤过湿";
					}
				}
				//判断土壤湿度是否有低于阀值
				for (Float f : dcb.getSwetnessL2()) {
					if(f<7){
						return yName5+"\n土壤过干";
					}
				}
			}
		}
		return yName5;
	}
	/**
	 * Applies axis and legend styling, then swaps in the new data. notifyDataSetChanged and
	 * invalidate make the chart recompute its bounds and redraw.
	 */
	private void initChart(Integer highLimit,Integer lowLimit,LineChart chart,LineData mLineData,String description) {
		 Legend l = chart.getLegend();  
         l.setForm(Legend.LegendForm.LINE);
         //设置x,y轴  
         XAxis xAxis =chart.getXAxis();  
         xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  
         xAxis.setAxisLineColor(Color.GRAY);  
         xAxis.setAxisLineWidth(1);  
         xAxis.setDrawGridLines(false);    
         xAxis.setEnabled(true);

         //获取y轴对象  
         YAxis yAxisLeft = chart.getAxisLeft();
         yAxisLeft.setAxisLineColor(Color.GRAY);  
         yAxisLeft.setAxisLineWidth(1);  
         yAxisLeft.setDrawGridLines(false);
        //右侧的y轴设置隐藏  
         YAxis yAxisRight = chart.getAxisRight();  
         // Only the left Y axis is drawn; the right one is switched off.
         yAxisRight.setEnabled(false);
         
		//设置描述内容  
         chart.setDescription(description);
         chart.setData(mLineData);
         chart.notifyDataSetChanged();
         chart.invalidate();
		
	}
	
	/**
	 * Sets a more complete style: borders, grid background, touch, drag and scale, no legend and a
	 * 2-second X animation. The description is set to null first, then to the given text after the
	 * data is attached.
	 */
	private void setChartStyle(LineChart mLineChart, LineData lineData,String description) {  
	        /***是否绘制边框**/
	        mLineChart.setDrawBorders(false);
	        
	        /**显示描述*/
	        mLineChart.setDescription(null);
	        mLineChart.setNoDataTextDescription("no data");

	            
	        /***背景颜色***/
	        mLineChart.setDrawGridBackground(false);
	        mLineChart.setGridBackgroundColor(Color.CYAN);

	        /***触摸***/
	        // enable touch gestures
	        mLineChart.setTouchEnabled(true);
	        // enable scaling and dragging
	        mLineChart.setDragEnabled(true);
	        mLineChart.setScaleEnabled(true);
	        
	        mLineChart.setPinchZoom(false);

	        mLineChart.setBackgroundColor(Color.WHITE);
	        mLineChart.setData(lineData);

	        Legend mLegend = mLineChart.getLegend();
	        mLegend.setEnabled(false);

	        mLineChart.setDescription(description);

	        // 设置延时动画
	        mLineChart.animateX(2000);
	}

	/**
	 * Turns one value array into a data set whose X index is the array position, so dat[i] lines
	 * up with the i-th day label.
	 */
	private LineDataSet makeDataLine(Float[] dat,int color,String title){
        ArrayList<Entry> y = new ArrayList<Entry>();
        
        for (int i = 0; i < dat.length; i++){
        	Entry entry = new Entry(dat[i], i);
            y.add(entry);
        }
        // y轴的数据集合
        LineDataSet mLineDataSet = new LineDataSet(y, title);
        
        // modify the DataSet ...
        mLineDataSet.setValueFormatter(new ValueFormatter(){
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex,
					ViewPortHandler viewPortHandler) {
				return String.valueOf(value);
			}
        });
        
        mLineDataSet.setLineWidth(2.0f);  
        mLineDataSet.setCircleSize(5f);
        
        mLineDataSet.setColor(color);
        mLineDataSet.setDrawHighlightIndicators(false);
        mLineDataSet.setHighLightColor(Color.CYAN);
        //设置显示值的文字大小和颜色  
        mLineDataSet.setValueTextSize(10);
        mLineDataSet.setValueTextColor(Color.BLACK);               
        // Curves are drawn smoothed, with cubic intensity 0.2.
        mLineDataSet.setDrawCubic(true);
        mLineDataSet.setCubicIntensity(0.2f);
        mLineDataSet.setCircleColorHole(Color.WHITE);
          
        return mLineDataSet;
	}
	/**
	 * 生成一个数据线
	 * @param high 高值
	 * @param avg 平均值
	 * @param low 低值
	 * @param days x轴的日期
	 * @return LineData
	 */
    private LineData makeLineData(Float[] high,Float[] avg, Float[] low, String[] days) {

        // x轴的数据
        ArrayList<String> x = new ArrayList<String>();
        for(int i=0;i<days.length;i++){
        	x.add(days[i]);
        }

        // y轴的最高值数据集合  
        LineDataSet mLineDataSet1 =makeDataLine(high,Color.RED,getResources().getString(R.string.zuigaozhi));

       // y轴的平均数据集合 
        LineDataSet mLineDataSet2 =makeDataLine(avg,Color.GREEN,getResources().getString(R.string.pingjunzhi));

        // y轴的最低值数据集合 
        LineDataSet mLineDataSet3 =makeDataLine(low,Color.parseColor("#0072e3"),getResources().getString(R.string.zuidizhi));

        // 保存dataset的集合
        ArrayList<ILineDataSet> mLineDataSets = new ArrayList<ILineDataSet>();
        // The order high, average, low sets the data set indexes and the legend order: red, green,
        // then blue.
        mLineDataSets.add(mLineDataSet1);
        mLineDataSets.add(mLineDataSet2);
        mLineDataSets.add(mLineDataSet3);


        // the labels that should be drawn on the XAxis
        LineData mLineData = new LineData(x, mLineDataSets);
        
        //接着设置，不显示在点上的值数值  
        mLineData.setDrawValues(false);
       
        return mLineData;
    }
    
    @Override
	protected void initEvent() {
		// Changing the selection only logs; a new request needs the query button or the next
		// onStart.
		super.initEvent();
		
		updateSnSpinner();
		spinner_sn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Logger.e("info-----------" + spinner_sn.getSelectedItem().toString() + "----" + spinner_sn.getSelectedItem().toString());
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				showShortToast(getResources().getString(R.string.selectdevice));
			}
			
		});
		// The fragment itself handles the button through onClick.
		dhQueryBtn.setOnClickListener(this);
	}

	/**
	 * Popup shown over a touched point on the temperature chart.
	 */
	private class MyMarkerView extends MarkerView {

        private TextView tvContent;

        public MyMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
            // this markerview only displays a textview
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

        	// The value is cut to a whole number, so 23.7 is shown as "23".
        	int n=(int)e.getVal();
        	tvContent.setText(""+n); // set the entry-value as the display text
        }

        @Override
        public int getXOffset(float xpos) {
            // this will center the marker-view hor
        	return -(getWidth() / 2);
        }

        @Override
        public int getYOffset(float ypos) {
            // this will cause the marker-view to be above the selected value
            return -getHeight();
        }
    }
	/**
	 * Asynchronous GET for the history curves. The token is always sent; the serial is sent only
	 * when known, and the day count as a string. Results are handled in the callback.
	 */
	public void getFloraHistoryData(final String sn,int day){
		final UserInfoBean myInfo=UserInfoBean.getInstance(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		if(sn!=null)
			params.put("sn", sn);
		params.put("day", String.valueOf(day));
		OkHttpClientManager.getAsyn(
				"https://www.data-service.example/service/data/curve",
				params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// A failed request only shows a toast, and only while the fragment is
						// attached, since getString needs a context.
						if (isAdded())
							showShortToast(getString(R.string.network_error));
					}

					@Override
					public void onResponse(String response) {
						Logger.e(response);
						// A reply that comes after the page has left its screen is dropped.
						if (!isAdded())
							return;
						// An unsuccessful result is ignored, leaving the charts and dcb as they
						// were.
						HttpResultBean result = new HttpResultBean(response);
						boolean isSuccess = result.isSuccess();
						try {
							if (isSuccess) {
								//执行正常的业务处理
								dhs = new ArrayList<DataHistroy>();
								JSONObject jsonObj = new JSONObject(
										result.getResult());
								// The reply carries both the account's serial list and the history
								// rows; the list is saved so the next updateSnSpinner call shows
								// it.
								JSONArray snJSONArrays = jsonObj
										.getJSONArray("sn");
								JSONArray jsonarrays = jsonObj
										.getJSONArray("data");
								// 处理设备信息
								if (snJSONArrays.length() > 0) {
									List<String> mySN = new ArrayList<String>();
									for (int i = 0; i < snJSONArrays.length(); i++) {
										mySN.add(snJSONArrays.get(i).toString());
									}
									// 保存设备信息到本地配置文件中
									UserInfoBean.getInstance(getActivity()).setSn(mySN);
								}
								if(jsonarrays.length()<=0){
									// An empty history clears the charts but leaves dcb as it was.
									resetCharts();
								}else{
									// The bean's arrays are sized to the number of rows, so row i
									// fills index i of every array.
									dcb=new DataChartsBean(jsonarrays.length());
									dcb.setContent(jsonObj.getString("content"));
									for (int i = 0; i < jsonarrays.length(); i++) {
										DataHistroy dh=DataHistroyUtil.convertJsonObject2DataBean(jsonarrays.getJSONObject(i));
										dcb.getDays()[i]=dh.getTime();
										// Readings are cut to whole numbers before being stored as
										// floats, so 45.8 becomes 45.0.
										dcb.getDwetnessA()[i]=(float)dh.getDwetness().intValue();
										dcb.getDwetnessH()[i]=(float)dh.getHdwetness().intValue();
										dcb.getDwetnessL()[i]=(float)dh.getLdwetness().intValue();
										// A soil channel is used only when all three of its values
										// are present; otherwise its three values for that day are
										// 0.
										if(dh.getSwetness()!=null&&dh.getHswetness()!=null&&dh.getLswetness()!=null){
											dcb.getSwetnessA1()[i]=(float)dh.getSwetness().intValue();
											dcb.getSwetnessH1()[i]=(float)dh.getHswetness().intValue();
											dcb.getSwetnessL1()[i]=(float)dh.getLswetness().intValue();
										}else{
											dcb.getSwetnessA1()[i]=0f;
											dcb.getSwetnessH1()[i]=0f;
											dcb.getSwetnessL1()[i]=0f;
										}
										if(dh.getSwetness2()!=null&&dh.getHswetness2()!=null&&dh.getLswetness2()!=null){
											dcb.getSwetnessA2()[i]=(float)dh.getSwetness2().intValue();
											dcb.getSwetnessH2()[i]=(float)dh.getHswetness2().intValue();
											dcb.getSwetnessL2()[i]=(float)dh.getLswetness2().intValue();
										}else{
											dcb.getSwetnessA2()[i]=0f;
											dcb.getSwetnessH2()[i]=0f;
											dcb.getSwetnessL2()[i]=0f;
										}
										
										dcb.getLightA()[i]=(float)dh.getLight().intValue();
										dcb.getLightH()[i]=(float)dh.getHlight().intValue();
										dcb.getLightL()[i]=(float)dh.getLlight().intValue();
										dcb.getTempA()[i]=(float)dh.getTemp().intValue();
										dcb.getTempH()[i]=(float)dh.getHtemp().intValue();
										dcb.getTempL()[i]=(float)dh.getLtemp().intValue();
									}
									// Charts are redrawn only after every row is copied; a
									// JSONException part-way skips this, so the charts still show
									// the old data.
									updateCharts();
									showShortToast(getResources().getString(R.string.refresh));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
}
