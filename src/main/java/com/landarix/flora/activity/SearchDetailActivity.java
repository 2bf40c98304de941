/*
 * Shows the current readings and four pump outputs of one device whose serial number arrives in
 * the launching intent under "sn", and lets the user start a pump. init, the throttled onStart and
 * the handler's message 0 each run the same pair of requests. getFloras fills sdb1 and sdb2 and
 * then the readings through setDataView, while getSensorSetting fills the static state and
 * controller fields and the four status labels. A pump press goes through a confirm dialog to
 * cmdPump, then timerCount2 shows a spinner and about three seconds later posts message 0 so both
 * requests run again.
 */
package com.landarix.flora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.DataHistroyUtil;
import com.landarix.flora.util.Dateutil;
import com.landarix.flora.util.SenseDataUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initEvent, so onClick dispatches on view
 * id.
 */
public class SearchDetailActivity extends BaseActivity {
	private PagerAdapter pa;
	private ImageView bgImageView;
	private ImageButton senseFloraImgBtn;
	private ImageButton wateringBtn, watering1Btn, watering2Btn, watering3Btn,
			watering4Btn;
	private TextView fValueTemperature, fValueLight, fValueDWetness,
			fValueSWetness, fValueHealth;
	private TextView ffs_tv_wetness_1, ffs_tv_health_1;
	private TextView asd_flora_name, tv_ad_1, tv_ad_2, tv_ad_3, tv_ad_4,
			tv_ad_status_1, tv_ad_status_2, tv_ad_status_3, tv_ad_status_4;
	private Button settingBtn;
	SenseDataBean sdb1, sdb2;
	private TextView fValueAdviseText;
	private ImageView fValueAdviseImg;
	private View ffs_text_layout2;
	/**
	 * Static, so the 3-second window in onStart is shared by every instance of this screen and
	 * outlives each one; null means no throttled refresh has run yet.
	 */
	private static Long timestamp = null;
	private ProgressDialog pDialog;
	/**
	 * Ticks left for the countdown task; timerCount2 resets it to 3 before scheduling, and only
	 * the runnable posted to the UI thread reads and decrements it.
	 */
	private int time = 10;
	/**
	 * One Timer serves the whole activity: tasks are cancelled and replaced on it, and only
	 * onDestroy cancels the Timer itself.
	 */
	private Timer timer = new Timer();
	TimerTask task;
	/**
	 * Written by getSensorSetting and forwarded by the settings button; being static, they hold
	 * the last response received by any instance.
	 */
	private static Integer state1, state2, state3, state4;
	/**
	 * sn is written from the intent in init and read by onStart to repeat the requests.
	 */
	private static String controller1, controller2, controller3, controller4,
			sn;
	/**
	 * Created as a field on the thread that constructs the activity. Message 0 comes only from the
	 * countdown in timerCount2 and refreshes with sdb1's serial from server data, not with the
	 * intent's sn.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				getFloras(sdb1.getSn());
				getSensorSetting(sdb1.getSn());
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		init();
		initEvent();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_detail);
		initTitleBar();
		fValueAdviseImg = (ImageView) findViewById(R.id.asd_f_v_advise_i);
		fValueAdviseText = (TextView) findViewById(R.id.asd_f_v_advise_c);
		senseFloraImgBtn = (ImageButton) findViewById(R.id.asd_sense_flora_img);
		watering1Btn = (ImageButton) findViewById(R.id.asd_pj_pump_btn1);
		watering2Btn = (ImageButton) findViewById(R.id.asd_pj_pump_btn2);
		watering3Btn = (ImageButton) findViewById(R.id.asd_pj_pump_btn3);
		watering4Btn = (ImageButton) findViewById(R.id.asd_pj_pump_btn4);
		fValueTemperature = (TextView) findViewById(R.id.asd_f_v_temperature);
		fValueLight = (TextView) findViewById(R.id.asd_f_v_light);
		fValueDWetness = (TextView) findViewById(R.id.asd_f_v_dwetness);
		fValueSWetness = (TextView) findViewById(R.id.asd_f_v_swetness);
		ffs_tv_wetness_1 = (TextView) findViewById(R.id.asd_ffs_tv_wetness_1);
		ffs_tv_health_1 = (TextView) findViewById(R.id.asd_ffs_tv_health_1);
		asd_flora_name = (TextView) findViewById(R.id.asd_flora_name);
		tv_ad_1 = (TextView) findViewById(R.id.asd_tv_ad_1);
		tv_ad_2 = (TextView) findViewById(R.id.asd_tv_ad_2);
		tv_ad_3 = (TextView) findViewById(R.id.asd_tv_ad_3);
		tv_ad_4 = (TextView) findViewById(R.id.asd_tv_ad_4);
		tv_ad_status_1 = (TextView) findViewById(R.id.asd_tv_ad_status_1);
		tv_ad_status_2 = (TextView) findViewById(R.id.asd_tv_ad_status_2);
		tv_ad_status_3 = (TextView) findViewById(R.id.asd_tv_ad_status_3);
		tv_ad_status_4 = (TextView) findViewById(R.id.asd_tv_ad_status_4);
		settingBtn = (Button) findViewById(R.id.asd_sensor_setting_btn);
		initDialog();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tvTitle.setText("详情");
		tvLeft.setText(R.string.button_back);
	}

	@Override
	protected void init() {
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry an "sn" extra; without extras or that key, this line
		// throws before any request is made.
		sn = bundle.get("sn").toString();
		// Replaces the title set in initTitleBar with the serial number.
		tvTitle.setText(sn);
		getFloras(sn);
		getSensorSetting(sn);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		settingBtn.setOnClickListener(this);
		senseFloraImgBtn.setOnClickListener(this);
		fValueAdviseText.setOnClickListener(this);
		fValueAdviseImg.setOnClickListener(this);
		watering1Btn.setOnClickListener(this);
		watering2Btn.setOnClickListener(this);
		watering3Btn.setOnClickListener(this);
		watering4Btn.setOnClickListener(this);
	}

	private void initDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setTitle("执行中");
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// refresh at most once every 3 seconds
			Long now = System.currentTimeMillis();
			// timestamp advances only when a refresh is allowed, so skipped calls do not extend
			// the window: a refresh at 0 ms skips a start at 2000 ms and allows one at 3500 ms. On
			// first launch onStart follows onCreate, so init's requests are sent again unless
			// another refresh ran within the last 3 s.
			if (timestamp == null || now - timestamp > 3000) {
				timestamp = now;
				if (sn != null) {
					getFloras(sn);
					getSensorSetting(sn);
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's Timer thread ends with the screen.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		// The empty catch means a press that throws, for example before getFloras has filled sdb1
		// or sdb2, simply does nothing.
		try {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.asd_sense_flora_img:
				bundle.putSerializable("senseData", sdb1);
				startActivity(SenseUpdateActivity.class, bundle);
				break;
			case R.id.asd_f_v_advise_i:
				fValueAdviseImg.setVisibility(View.GONE);
				fValueAdviseText.setVisibility(View.GONE);
				break;
			case R.id.asd_f_v_advise_c:
				fValueAdviseImg.setVisibility(View.GONE);
				fValueAdviseText.setVisibility(View.GONE);
				break;
			// The number passed along matches the button and becomes the "index" parameter of the
			// pump command.
			case R.id.asd_pj_pump_btn1:
				pumpWatering("执行确认", "立即执行?", 1);
				break;
			case R.id.asd_pj_pump_btn2:
				pumpWatering("执行确认", "立即执行?", 2);
				break;
			case R.id.asd_pj_pump_btn3:
				pumpWatering("执行确认", "立即执行?", 3);
				break;
			case R.id.asd_pj_pump_btn4:
				pumpWatering("执行确认", "立即执行?", 4);
				break;
			case R.id.asd_sensor_setting_btn:
				// Needs sdb2 from a finished getFloras. The states and controllers are whatever
				// the last sensor-setting response left in the static fields.
				bundle.putSerializable("sn", sdb2.getSn());
				bundle.putSerializable("state1", state1);
				bundle.putSerializable("state2", state2);
				bundle.putSerializable("state3", state3);
				bundle.putSerializable("state4", state4);
				bundle.putSerializable("controller1", controller1);
				bundle.putSerializable("controller2", controller2);
				bundle.putSerializable("controller3", controller3);
				bundle.putSerializable("controller4", controller4);
				startActivity(SenseSettingUpdateActivity.class, bundle);
				break;
			case R.id.tvLeft:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the positive button sends the command for this output to sdb2's device and starts the
	 * countdown; the negative button just closes the dialog.
	 */
	public void pumpWatering(String title, String message, final int index) {
		try {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										cmdPump(sdb2.getSn(), index);
										// The countdown does not depend on the command's outcome:
										// the refresh follows about three seconds later whatever
										// cmdPump's callback reports.
										timerCount2();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			Logger.e("pumpwatering error " + e.getMessage());
		}
	}

	/**
	 * Ticks every second starting at once. With time reset to 3, the ticks see 3, 2, 1 and then 0,
	 * so the fourth tick, about 3 s in, sends message 0, dismisses the spinner and cancels the
	 * task.
	 */
	private void timerCount2() {
		pDialog.show();
		// A new task is made for each press and replaces the one still counting down. Only tasks
		// are cancelled here, never the shared Timer, so the Timer can take the next one.
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					// The timer thread only posts; the count, the handler message and the dialog
					// are all handled on the UI thread.
					runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							if (time <= 0) {
								mHandler.sendEmptyMessage(0);
								pDialog.dismiss();
								task.cancel();
							}
							// Runs on every tick including the last, so time ends at -1 after the
							// refresh.
							time--;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
					task.cancel();
					pDialog.dismiss();
				}
			}
		};
		// Set after the old task is cancelled and before the new one starts, so a second press
		// restarts the wait at three ticks.
		time = 3;
		timer.schedule(task, 0, 1000); // timer start
	}

	/**
	 * Sends the pump command as a GET with the stored token, the device serial and the output
	 * index. A network error shows the network_error toast, a successful result a sent toast, and
	 * an unsuccessful one an offline toast, while a response that fails to parse is only printed.
	 */
	public void cmdPump(String sn, int index) {
		final UserInfoBean myInfo = UserInfoBean.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		params.put("index", String.valueOf(index));
		OkHttpClientManager
				.getAsyn("https://www.device-service.example/service/device/cmd",
						params, new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								showShortToast(getString(R.string.network_error));
							}

							@Override
							public void onResponse(String response) {
								Logger.d(response);
								try {
									HttpResultBean result = new HttpResultBean(
											response);
									boolean success = result.isSuccess();
									if (success) {
										showShortToast("指令发送成功");
									} else {
										showShortToast("设备离线中");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Fetches the device's current readings. Network errors are ignored, an unsuccessful result or
	 * an empty array leaves the screen as it was, and an exception while building the array or the
	 * beans sends the user to MainActivity.
	 */
	public void getFloras(String sn) {
		final UserInfoBean myInfo = UserInfoBean.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		OkHttpClientManager
				.getAsyn("https://www.device-service.example/service/data/current",
						params, new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
							}

							@Override
							public void onResponse(String response) {
								HttpResultBean result = new HttpResultBean(
										response);
								boolean success = result.isSuccess();
								Logger.e("refresh:" + String.valueOf(success));
								if (success) {
									JSONArray array;
									try {
										array = new JSONArray(result
												.getResult());
										// Element 0 becomes sdb1, which holds the readings shown,
										// and element 1 (element 0 when it is the only one)
										// becomes sdb2, whose sn is used for pump commands and the
										// settings screen.
										if (array.length() > 0) {
											// With a one-element array, sdb1 and sdb2 are built
											// from the same element 0.
											sdb1 = SenseDataUtil
													.convertJsonObject2DataBean(array
															.getJSONObject(0));
											sdb2 = SenseDataUtil
													.convertJsonObject2DataBean(array
															.getJSONObject(array.length() > 1 ? 1 : 0));
											setDataView();
										}
									} catch (Exception e) {
										startActivity(MainActivity.class);
									}
								}
							}
						});
	}

	/**
	 * Fetches the state and controller of each of the four outputs. Only JSONException is caught,
	 * and network errors are ignored.
	 */
	public void getSensorSetting(String sn) {
		UserInfoBean myInfo = UserInfoBean.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		OkHttpClientManager
				.getAsyn("https://www.device-service.example/service"
						+ "/device/sensor-setting", params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
							}

							@Override
							public void onResponse(String response) {
								Logger.d(response);
								HttpResultBean result = new HttpResultBean(
										response);
								boolean success = result.isSuccess();
								try {
									if (success) {
										JSONObject jsonObj = new JSONObject(
												result.getResult());
										state1 = DataHistroyUtil.getJsonInt(
												jsonObj, "state1");
										state2 = DataHistroyUtil.getJsonInt(
												jsonObj, "state2");
										state3 = DataHistroyUtil.getJsonInt(
												jsonObj, "state3");
										state4 = DataHistroyUtil.getJsonInt(
												jsonObj, "state4");
										controller1 = DataHistroyUtil
												.getJsonString(jsonObj,
														"controller1");
										controller2 = DataHistroyUtil
												.getJsonString(jsonObj,
														"controller2");
										controller3 = DataHistroyUtil
												.getJsonString(jsonObj,
														"controller3");
										controller4 = DataHistroyUtil
												.getJsonString(jsonObj,
														"controller4");
										// A null state leaves the label's previous text. Otherwise
										// 1 shows the running label, 0 the off label, and any
										// other value such as 5 shows what formatInterval1(2, 5)
										// returns, in parentheses; the same rule holds for all
										// four outputs.
										if (state1 != null) {
											if (state1 == 1) {
												tv_ad_status_1.setText("(运行中)");
											} else if (state1 == 0) {
												tv_ad_status_1.setText("(关闭)");
											} else {
												tv_ad_status_1
														.setText("("
																+ Dateutil
																		.formatInterval1(
																				2,
																				state1)
																+ ")");
											}
										}
										if (state2 != null) {
											if (state2 == 1) {
												tv_ad_status_2.setText("(运行中)");
											} else if (state2 == 0) {
												tv_ad_status_2.setText("(关闭)");
											} else {
												tv_ad_status_2
														.setText("("
																+ Dateutil
																		.formatInterval1(
																				2,
																				state2)
																+ ")");
											}
										}
										if (state3 != null) {
											if (state3 == 1) {
												tv_ad_status_3.setText("(运行中)");
											} else if (state3 == 0) {
												tv_ad_status_3.setText("(关闭)");
											} else {
												tv_ad_status_3
														.setText("("
																+ Dateutil
																		.formatInterval1(
																				2,
																				state3)
																+ ")");
											}
										}
										if (state4 != null) {
											if (state4 == 1) {
												tv_ad_status_4.setText("(运行中)");
											} else if (state4 == 0) {
												tv_ad_status_4.setText("(关闭)");
											} else {
												tv_ad_status_4
														.setText("("
																+ Dateutil
																		.formatInterval1(
																				2,
																				state4)
																+ ")");
											}
										}
									}
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
							}
						});
	}

	/**
	 * Only values starting with "http:" are loaded, so an address beginning "https:" or a null
	 * photo leaves the button's current image in place.
	 */
	public void loadImage(String p, ImageButton b) {
		try {
			Logger.e("load image " + p);
			if (p != null && p.startsWith("http:")) {
				ImageLoader.getInstance().displayImage(p, b);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the readings from sdb1 only; sdb2 is never shown. Any exception stops the remaining
	 * updates and is only printed.
	 */
	private void setDataView() {
		try {
			// This is the only place the advice views are made visible, and tapping either one in
			// onClick hides both. A null advice leaves their visibility as it was, so hidden
			// advice reappears only with a later non-null value.
			if (sdb1.getAdvise() != null) {
				fValueAdviseImg.setVisibility(View.VISIBLE);
				fValueAdviseText.setVisibility(View.VISIBLE);
				fValueAdviseText.setText(sdb1.getAdvise());
			}
			if (sdb1.getFloraName() != null
					&& !sdb1.getFloraName().contains(";")) {
				asd_flora_name.setHint(String.valueOf(sdb1.getFloraName()));
			}
			fValueTemperature.setText(String.valueOf(sdb1.getTemp()));
			fValueLight.setText(String.valueOf(sdb1.getLight()));
			fValueDWetness.setText(String.valueOf(sdb1.getDwetness()));
			// For a health of 80 the label reads the healthdegree string followed by "80%".
			ffs_tv_health_1.setText(getResources().getString(R.string.healthdegree) + sdb1.getHealth() + "%");
	        fValueSWetness.setText(String.valueOf(sdb1.getSwetness()));
	        // Sets the advice text even when the advice is null, which empties the text but leaves
	        // the views' visibility unchanged.
	        fValueAdviseText.setText(sdb1.getAdvise());
			loadImage(sdb1.getPhoto(), senseFloraImgBtn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
