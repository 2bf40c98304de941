/*
 * Shows one sensor device's latest readings and lets the user water, toggle spray, or run one of
 * four controllers through HTTP requests. onCreateView builds the view once by calling initView,
 * init and initEvent in that order, and reuses it afterward. init and onStart fill the view from
 * senseDataBean, which must be set beforehand, and fetch controller settings into the state and
 * controller fields. A serial number starting with AD, AF or AG switches the layout, and apopore 2
 * on such a device shows a controller panel in place of the plant values. Clicks reach onClick,
 * then confirmation dialogs, then watering or cmdPump, while one shared Timer restores the
 * watering icon or closes the progress dialog after a countdown.
 */
package com.landarix.flora.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.activity.DataDetailActivity;
import com.landarix.flora.activity.SenseSettingUpdateActivity;
import com.landarix.flora.activity.SenseUpdateActivity;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.DataHistroyUtil;
import com.landarix.flora.util.Dateutil;
import com.landarix.flora.util.TimeUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FloraStateFragment extends BaseFragment {

	private View senseStateDetailView, floraStateDetailView,ffs_data_temp_layout, ffsInnerLayout, rlBottom;
	private TextView fValueTemperature, fValueLight, fValueWater, fValueDWetness, fValueFloraName, fValueHealth,
			fValueSWetness, tvWater, fValueAdviseText ,tv_ad_1, tv_ad_2, tv_ad_3, tv_ad_4,tv_ad_status_1, tv_ad_status_2, tv_ad_status_3, tv_ad_status_4,
			ffs_tv_wetness_1, ffs_tv_health_1;
	private ImageView fValueAdviseImg,bgImageView;
	/**
	 * Device shown by this page; every display and click path reads it, and onClick ignores all
	 * clicks while it is null.
	 */
	private SenseDataBean senseDataBean;
	private ImageButton wateringBtn,senseFloraImgBtn, watering1Btn, watering2Btn,watering3Btn,watering4Btn;
	private ProgressDialog pDialog;
	private View ffs_text_layout1, ffs_text_layout2;
	private Button settingBtn;
	private RelativeLayout r1Mid;

	private PagerAdapter pa;
	/**
	 * This page's own device's last sensor-setting response, handed to the settings screen as it is.
	 */
	private Integer state1,state2,state3,state4;
	private String controller1,controller2,controller3,controller4;
	private LinearLayout pumpLayout;
	/**
	 * timerCount counts down in time and task, timerCount2 in time2 and task2, so neither touches
	 * the other's count. A new start of either replaces its own task still running.
	 */
	private Timer timer = new Timer();
	/**
	 * Ticks left before the watering icon is restored; each start sets it to 10, and it ends at -1
	 * after the tick that cancels the task.
	 */
	private int time = 10;
	TimerTask task;
	/**
	 * Ticks left before the progress dialog closes; each start sets it to 3, and it ends at -1
	 * after the final tick.
	 */
	private int time2 = 3;
	TimerTask task2;
	/**
	 * Receives an empty message with what 0 two seconds after a successful watering request, so it
	 * must be set before watering can succeed without error.
	 */
	private Handler mHandler;
	/**
	 * Time in milliseconds of the last refresh done by onStart; it stays null until the first
	 * start.
	 */
	private Long timestamp;

	public SenseDataBean getSenseDataBean() {
		return senseDataBean;
	}

	/**
	 * Set this before the view is created so init has data to show; later changes appear only
	 * after updateData or a throttled onStart.
	 */
	public void setSenseDataBean(SenseDataBean senseDataBean) {
		this.senseDataBean = senseDataBean;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so initView, init and initEvent run only on the first
		// creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_flora_state, null);
			initView();
			init();
			initEvent();
		} else {
			// A reused view may still be attached to its old container, and adding it to a new one
			// would fail unless it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	protected void initView() {
		ffs_data_temp_layout = rootView.findViewById(R.id.ffs_data_temp_layout);
		senseStateDetailView = rootView.findViewById(R.id.ll_main_top);
		floraStateDetailView = rootView.findViewById(R.id.data_detail_layout);
		ffs_text_layout1 = rootView.findViewById(R.id.ffs_text_layout1);
		ffs_text_layout2 = rootView.findViewById(R.id.ffs_text_layout2);
		fValueAdviseImg = (ImageView) rootView.findViewById(R.id.f_v_advise_i);
		fValueAdviseText = (TextView) rootView.findViewById(R.id.f_v_advise_c);
		senseFloraImgBtn = (ImageButton) rootView.findViewById(R.id.sense_flora_img);
		wateringBtn = (ImageButton) rootView.findViewById(R.id.btn_watering);
		watering1Btn = (ImageButton) rootView.findViewById(R.id.pj_pump_btn1);
		watering2Btn = (ImageButton) rootView.findViewById(R.id.pj_pump_btn2);
		watering3Btn = (ImageButton) rootView.findViewById(R.id.pj_pump_btn3);
		watering4Btn = (ImageButton) rootView.findViewById(R.id.pj_pump_btn4);
		bgImageView = (ImageView) rootView.findViewById(R.id.iv_bg);
		fValueTemperature = (TextView) rootView.findViewById(R.id.f_v_temperature);
		fValueLight = (TextView) rootView.findViewById(R.id.f_v_light);
		fValueWater = (TextView) rootView.findViewById(R.id.f_v_water);
		tvWater = (TextView) rootView.findViewById(R.id.tv_water_v1);
		fValueDWetness = (TextView) rootView.findViewById(R.id.f_v_dwetness);
		fValueFloraName = (TextView) rootView.findViewById(R.id.f_v_flora_name);
		fValueHealth = (TextView) rootView.findViewById(R.id.f_v_health);
		fValueSWetness = (TextView) rootView.findViewById(R.id.f_v_swetness);
		ffs_tv_wetness_1= (TextView) rootView.findViewById(R.id.ffs_tv_wetness_1);
		ffs_tv_health_1= (TextView) rootView.findViewById(R.id.ffs_tv_health_1);
		tv_ad_1=(TextView)rootView.findViewById(R.id.tv_ad_1);
		tv_ad_2=(TextView)rootView.findViewById(R.id.tv_ad_2);
		tv_ad_3=(TextView)rootView.findViewById(R.id.tv_ad_3);
		tv_ad_4=(TextView)rootView.findViewById(R.id.tv_ad_4);
		tv_ad_status_1=(TextView)rootView.findViewById(R.id.tv_ad_status_1);
		tv_ad_status_2=(TextView)rootView.findViewById(R.id.tv_ad_status_2);
		tv_ad_status_3=(TextView)rootView.findViewById(R.id.tv_ad_status_3);
		tv_ad_status_4=(TextView)rootView.findViewById(R.id.tv_ad_status_4);
		r1Mid = (RelativeLayout) rootView.findViewById(R.id.rl_mid);
		ffsInnerLayout = rootView.findViewById(R.id.ffs_inner_layout);
		rlBottom = rootView.findViewById(R.id.rl_bottom);
		settingBtn = (Button) rootView.findViewById(R.id.sensor_setting_btn);
		initDialog();
	}

	@Override
	protected void init() {
		// Type 1 also loads the device photo, which updateData skips.
		setFloraData2UI(1);
		// The settings request needs a serial number, so without one the controller labels keep
		// their layout text.
		if(senseDataBean != null && senseDataBean.getSn() != null){
			getSensorSetting(senseDataBean.getSn());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try{
			Long now = System.currentTimeMillis();
			// Refreshes on the first start and then at most once per 3000 ms; for example, a
			// refresh at 10000 ms followed by starts at 12000 and 14000 skips the first (2000 ms
			// later) and refreshes on the second (4000 ms later).
			if(timestamp==null || now-timestamp>3*1000){
				timestamp = now;
				setFloraData2UI(1);
				if(senseDataBean != null && senseDataBean.getSn() != null){
					getSensorSetting(senseDataBean.getSn());
				}
			}
		}catch (Exception e){
		}
	}
	/**
	 * Builds the spinner shown while a controller command runs; the back button can dismiss it but
	 * a touch outside cannot.
	 */
	private void initDialog() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setTitle("执行中");
	}

	private String[] getADsensorName(String name){
		String[] sensors = new String[4];
		if(name==null){
			for(int i=0;i<sensors.length;i++){
				sensors[i] = "控制器"+(i+1);
			}
		}else {
			sensors = name.split(";");
		}
		return sensors;
	}

	/**
	 * Refreshes the readings only, leaving the photo as loaded.
	 */
	public void updateData(){
		setFloraData2UI(0);
	}

	/**
	 * Writes the bean's readings into the views; the serial number must be non-null here because
	 * it is checked for the AD, AF and AG prefixes without a null test.
	 */
	private void setFloraData2UI(int type) {
		if (senseDataBean != null) {
			if (type == 1)
				ImageLoader.getInstance().displayImage(senseDataBean.getPhoto(), senseFloraImgBtn);
			fValueTemperature.setText(String.valueOf(senseDataBean.getTemp()));
			// Temperatures below 5 or above 35 are turned red, so 4 and 36 are flagged while 5 and
			// 35 are not.
			if (senseDataBean.getTemp() < 5 || senseDataBean.getTemp() > 35) {
				fValueTemperature.setTextColor(Color.RED);
			}
			// Light can be null, and a low reading under 4 is flagged only in daytime, since
			// darkness is expected at night.
			if (!TimeUtil.isNight() && senseDataBean.getLight() != null
					&& senseDataBean.getLight() < 4) {
				fValueLight.setTextColor(Color.RED);
			}
			fValueLight.setText(String.valueOf(senseDataBean.getLight()));
			if (senseDataBean.getWater() < 100) {
				fValueWater.setTextColor(Color.RED);
			}
			fValueWater.setText(String.valueOf(senseDataBean.getWater()));
			// Devices with these prefixes have no water reading, so that row is hidden and the
			// temperature text is enlarged to fill the space.
			if(senseDataBean.getSn().startsWith("AD") || senseDataBean.getSn().startsWith("AF") || senseDataBean.getSn().startsWith("AG")){
				fValueWater.setVisibility(View.GONE);
				tvWater.setVisibility(View.GONE);
				fValueTemperature.setTextSize(53);
			}
			fValueDWetness.setText(String.valueOf(senseDataBean.getDwetness()));
			if(senseDataBean.getSn().startsWith("AD") || senseDataBean.getSn().startsWith("AF") || senseDataBean.getSn().startsWith("AG"))
			{
				// On these devices a name containing a semicolon is a controller list for the
				// panel below, so only a plain name becomes the title.
				if(senseDataBean.getName()!=null && !senseDataBean.getName().contains(";")){
					fValueFloraName.setText(senseDataBean.getName());
				}
			}else{
				// The title joins the apopore number and the name; apopore 1 with name Rose gives
				// "植物 1:Rose".
				fValueFloraName.setText("植物 " + senseDataBean.getApopore() +":"+ senseDataBean.getName());
			}
			// On a prefixed device, apopore 1 has no watering action, so its button is hidden.
			if (senseDataBean.getApopore() == 1 && (senseDataBean.getSn().startsWith("AD") || senseDataBean.getSn().startsWith("AF") || senseDataBean.getSn().startsWith("AG"))) {
				wateringBtn.setVisibility(View.GONE);
			}
			// On a prefixed device, apopore 2 is the controller layout: the plant fields are
			// hidden and the wetness row is relabelled as spray state.
			if (senseDataBean.getApopore() == 2 && (senseDataBean.getSn().startsWith("AD") || senseDataBean.getSn().startsWith("AF") || senseDataBean.getSn().startsWith("AG"))) {
				fValueFloraName.setVisibility(View.GONE);
				senseFloraImgBtn.setVisibility(View.GONE);
				fValueAdviseImg.setVisibility(View.GONE);
				fValueAdviseText.setVisibility(View.GONE);
				fValueHealth.setVisibility(View.GONE);

				ffs_tv_wetness_1.setText("喷雾状态");
				ffs_tv_health_1.setVisibility(View.GONE);
				fValueSWetness.setText("关闭");
				// Only a swetness of exactly 1 shows on; null or any other value leaves the off
				// text.
				if(senseDataBean.getSwetness()!=null && senseDataBean.getSwetness()==1){
					fValueSWetness.setText("打开");
				}
				String cName = senseDataBean.getName();
				String cStatus = senseDataBean.getAdvise();
				if(cName!=null){
					// Names are split on semicolons and fill the labels in order; "Pump;Fan" sets
					// labels 1 and 2 and leaves 3 and 4 with their layout text, while more than
					// four parts match no branch and no label changes.
					String[] ctrls = cName.split(";");
					if(ctrls.length==1){
						tv_ad_1.setText(ctrls[0]);
					}else if(ctrls.length==2){
						tv_ad_1.setText(ctrls[0]);
						tv_ad_2.setText(ctrls[1]);
					}else if(ctrls.length==3){
						tv_ad_1.setText(ctrls[0]);
						tv_ad_2.setText(ctrls[1]);
						tv_ad_3.setText(ctrls[2]);
					}else if(ctrls.length==4){
						tv_ad_1.setText(ctrls[0]);
						tv_ad_2.setText(ctrls[1]);
						tv_ad_3.setText(ctrls[2]);
						tv_ad_4.setText(ctrls[3]);
					}

				}
				// The bottom area is swapped for the inner controller layout, which holds the four
				// pump buttons.
				rlBottom.setVisibility(View.GONE);
				ffsInnerLayout.setVisibility(View.VISIBLE);
			} else {
				// Health below 70 and soil wetness below 4 are turned red, and a null swetness is
				// shown as the text null without a colour change.
				if (senseDataBean.getHealth() < 70) {
					fValueHealth.setTextColor(Color.RED);
				}
				if (senseDataBean.getSwetness() != null && senseDataBean.getSwetness() < 4) {
					fValueSWetness.setTextColor(Color.RED);
				}
				fValueHealth.setText(senseDataBean.getHealth() + "%");
				fValueSWetness.setText(String.valueOf(senseDataBean.getSwetness()));
				// The advice row appears only for non-empty advice; a click on it hides it again
				// through onClick.
				if (senseDataBean.getAdvise() != null && senseDataBean.getAdvise().length() > 0) {
					fValueAdviseImg.setVisibility(View.VISIBLE);
					fValueAdviseText.setText(senseDataBean.getAdvise());
					fValueAdviseText.setVisibility(View.VISIBLE);
				}
				// For state 2 the background overlay is shown and each zero reading is shown as a
				// dash instead of 0.
				if (senseDataBean.getState() == 2) {
					bgImageView.setVisibility(View.VISIBLE);
					if (senseDataBean.getTemp() == 0) {
						fValueTemperature.setText("-");
					}
					if (senseDataBean.getLight() != null && senseDataBean.getLight() == 0) {
						fValueLight.setText("-");
					}
					if (senseDataBean.getDwetness() == 0) {
						fValueDWetness.setText("-");
					}

				}
			}
		}
	}

	private String time2Status(String s){
		String  content="";
		try {
			if(s!=null){
				int ad = Integer.valueOf(s);
				if (ad == 1) {
					content="运行中";
				} else if (ad == 0) {
					content="关闭";
				}
			}
		}catch (Exception e){

		}
		return content;
	}

	/**
	 * Every clickable view shares this fragment as its listener, and onClick tells them apart by
	 * view id.
	 */
	@Override
	protected void initEvent() {
		floraStateDetailView.setOnClickListener(this);
		senseFloraImgBtn.setOnClickListener(this);
		wateringBtn.setOnClickListener(this);
		watering1Btn.setOnClickListener(this);
		watering2Btn.setOnClickListener(this);
		watering3Btn.setOnClickListener(this);
		watering4Btn.setOnClickListener(this);
		fValueAdviseText.setOnClickListener(this);
		fValueAdviseImg.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (senseDataBean != null) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
				case R.id.data_detail_layout:
					// The detail screen is opened only for devices without the AD, AF or AG
					// prefix.
					if(!senseDataBean.getSn().startsWith("AD") && !senseDataBean.getSn().startsWith("AF") && !senseDataBean.getSn().startsWith("AG")) {
						bundle.putSerializable("senseData",senseDataBean);
						startActivity(DataDetailActivity.class, bundle);
					}
					break;
				case R.id.btn_watering:
					String title ="浇水确认";
					String message = "立即浇水？";
					// For the spray layout the same button toggles the spray, so the dialog asks
					// for an on/off toggle instead of watering.
					if (senseDataBean.getApopore() == 2 && (senseDataBean.getSn().startsWith("AD") || senseDataBean.getSn().startsWith("AF") || senseDataBean.getSn().startsWith("AG"))) {
						title = "喷雾开关";
						message = "点击一下打开/关闭";
					}
					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The icon is changed and the countdown started before the
									// request is sent, so the button shows as watered even if the
									// request fails; the countdown restores it about ten seconds
									// later.
									wateringBtn.setBackgroundResource(R.drawable.ic_watered);
									timerCount();
									watering(senseDataBean.getDeviceId(),senseDataBean.getApopore());
									Logger.e("watering:deviceId"+senseDataBean.getDeviceId()+" apopore:"+senseDataBean.getApopore());
								}
							}).setNegativeButton("取消", null)
							.show();

					break;
				case R.id.sense_flora_img:
					// Devices in state 2 cannot open the update screen from the photo.
					if (senseDataBean.getState() != 2) {
						bundle.putSerializable("senseData",senseDataBean);
						startActivity(SenseUpdateActivity.class, bundle);
					}
					break;
				// Either part of the advice row hides both parts.
				case R.id.f_v_advise_i:
					fValueAdviseImg.setVisibility(View.GONE);
					fValueAdviseText.setVisibility(View.GONE);
					break;
				case R.id.f_v_advise_c:
					fValueAdviseImg.setVisibility(View.GONE);
					fValueAdviseText.setVisibility(View.GONE);
					break;
				case R.id.pj_pump_btn1:
					pumpWatering("执行确认","立即执行?",1);
					break;
				case R.id.pj_pump_btn2:
					pumpWatering("执行确认","立即执行?",2);
					break;
				case R.id.pj_pump_btn3:
					pumpWatering("执行确认","立即执行?",3);
					break;
				case R.id.pj_pump_btn4:
					pumpWatering("执行确认","立即执行?",4);
					break;
				// The states and controller names come from the last getSensorSetting response and
				// are null if none has arrived yet.
				case R.id.sensor_setting_btn:
					bundle.putSerializable("sn", senseDataBean.getSn());
					bundle.putSerializable("state1",state1);
					bundle.putSerializable("state2",state2);
					bundle.putSerializable("state3",state3);
					bundle.putSerializable("state4",state4);
					bundle.putSerializable("controller1",controller1);
					bundle.putSerializable("controller2",controller2);
					bundle.putSerializable("controller3",controller3);
					bundle.putSerializable("controller4",controller4);
					startActivity(SenseSettingUpdateActivity.class, bundle);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Schedules a tick every 1000 ms starting at once; tick work runs on the UI thread because it
	 * changes views, and with time starting at 10 the icon is restored on the eleventh tick, about
	 * ten seconds after the start.
	 */
	private void timerCount(){

		// Cancelling the previous task prevents two countdowns from decrementing time together.
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(time<=0){
								wateringBtn.setBackgroundResource(R.drawable.ic_watering);
								task.cancel();
							}
							time--;
						}
					});
				}catch (Exception e){
					// A failed post, for example with no activity attached, still restores the
					// icon so it does not stay in the watered look.
					Logger.e(e.getMessage());
					wateringBtn.setBackgroundResource(R.drawable.ic_watering);
				}
			}
		};
		// The first tick runs immediately, so time must be reset before scheduling; otherwise a
		// value of -1 left by the last run would restore the icon at once.
		time = 10;
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Shows the progress dialog and closes it on the fourth tick, about three seconds later,
	 * regardless of when the command response arrives.
	 */
	private void timerCount2(){

		pDialog.show();
		if (task2 != null)
			task2.cancel();
		task2 = new TimerTask() {
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(time2<=0){
								pDialog.dismiss();
								task2.cancel();
							}
							time2--;
						}
					});
				}catch (Exception e){
					Logger.e(e.getMessage());
					// If the tick cannot reach the UI thread, the dialog is still dismissed so it
					// cannot stay open.
					pDialog.dismiss();
				}
			}
		};
		// Reset before scheduling for the same reason as time in timerCount.
		time2 = 3;
		timer.schedule(task2, 0, 1000);
	}

	/**
	 * This fetches the four controller states and names into this page's fields and updates the
	 * status labels. Errors are ignored, and the labels keep their previous text.
	 */
	public void getSensorSetting(String sn){
		// Each request carries the stored user token along with the serial number.
		UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		String url = "https://www.flora-service.example/service/device/sensor-setting";
		OkHttpClientManager.getAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Logger.d(response);
				HttpResultBean result = new HttpResultBean(response);
				boolean success = result.isSuccess();
				try {
					if (success) {
						JSONObject jsonObj = new JSONObject(result.getResult());
						// The fields are saved before any label changes so the settings screen
						// receives the values even when a label is left unchanged.
						state1 = DataHistroyUtil.getJsonInt(jsonObj,"state1");
						state2 = DataHistroyUtil.getJsonInt(jsonObj,"state2");
						state3 = DataHistroyUtil.getJsonInt(jsonObj,"state3");
						state4 = DataHistroyUtil.getJsonInt(jsonObj,"state4");
						controller1 = DataHistroyUtil.getJsonString(jsonObj,"controller1");
						controller2 = DataHistroyUtil.getJsonString(jsonObj,"controller2");
						controller3 = DataHistroyUtil.getJsonString(jsonObj,"controller3");
						controller4 = DataHistroyUtil.getJsonString(jsonObj,"controller4");
						// A null state leaves its label as it was; 1 shows running, 0 shows off,
						// and any other value is passed with 2 to Dateutil.formatInterval1 and
						// shown in brackets.
						if(state1!=null){
							if(state1==1){
								tv_ad_status_1.setText("(运行中)");
							}else if(state1==0){
								tv_ad_status_1.setText("(关闭)");
							}else {
								tv_ad_status_1.setText("("+ Dateutil.formatInterval1(2,state1)+")");
							}
						}
						if(state2!=null){
							if(state2==1){
								tv_ad_status_2.setText("(运行中)");
							}else if(state2==0){
								tv_ad_status_2.setText("(关闭)");
							}else {
								tv_ad_status_2.setText("("+ Dateutil.formatInterval1(2,state2)+")");
							}
						}
						if(state3!=null){
							if(state3==1){
								tv_ad_status_3.setText("(运行中)");
							}else if(state3==0){
								tv_ad_status_3.setText("(关闭)");
							}else {
								tv_ad_status_3.setText("("+ Dateutil.formatInterval1(2,state3)+")");
							}
						}
						if(state4!=null){
							if(state4==1){
								tv_ad_status_4.setText("(运行中)");
							}else if(state4==0){
								tv_ad_status_4.setText("(关闭)");
							}else {
								tv_ad_status_4.setText("("+ Dateutil.formatInterval1(2,state4)+")");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Asks for confirmation, then sends the command for the given controller index and shows the
	 * progress dialog; building the dialog may throw, for example without an activity, and that is
	 * logged rather than raised.
	 */
	public void pumpWatering(String title,String message,final int index) {
		try {
			new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is asynchronous, so the progress dialog opens right
							// after it is sent and closes on its own timer.
							cmdPump(senseDataBean.getSn(), index);
							timerCount2();
						}
					}).setNegativeButton("取消", null)
					.show();

		} catch (Exception e) {
			Logger.e("pumpWatering error "+e.getMessage());
		}
	}

	/**
	 * The server's failure result is reported as the device being offline. A network error shows
	 * the network toast.
	 */
	public void cmdPump(String sn,int index){
		// Sends the serial number and controller index 1 to 4 to the command endpoint.
		UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		params.put("index", String.valueOf(index));
		String url = "https://www.flora-service.example/service/device/cmd";
		OkHttpClientManager.getAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The toast needs a context, so it is shown only while the fragment is still
				// attached.
				if (isAdded())
					showShortToast(getString(R.string.network_error));
			}

			@Override
			public void onResponse(String response) {
				Logger.d(response);
				HttpResultBean result = new HttpResultBean(response);
				boolean success = result.isSuccess();
				// Success means only that the server accepted the command; any other result shows
				// the offline message.
				if (success) {
					showShortToast("指令发送成功");
				}else {
					showShortToast("设备离线中");
				}
			}
		});

	}

	/**
	 * Sends a watering or spray request identified by device id and apopore, not by serial number.
	 */
	public void watering(final int deviceId , final int apopore){
		UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("deviceid",String.valueOf(deviceId));
		params.put("apopore", String.valueOf(apopore));
		String url = "https://www.flora-service.example/service/device/control";
		OkHttpClientManager.getAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				if (isAdded())
					showShortToast(getString(R.string.network_error));
			}

			@Override
			public void onResponse(String response) {
				Logger.d(response);
				HttpResultBean result = new HttpResultBean(response);
				boolean success = result.isSuccess();
				if (success) {
					// After success a background thread waits two seconds and then signals
					// mHandler, giving the device time before whatever the handler does next; the
					// success toast is shown immediately without waiting.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								mHandler.sendEmptyMessage(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					showShortToast("浇水指令发送成功");
				}else {
					// Any unsuccessful result shows the not-connected toast. Network errors reach
					// onError and show the network toast.
					showShortToast("设备未连接服务器");
				}
			}
		});
	}
}
