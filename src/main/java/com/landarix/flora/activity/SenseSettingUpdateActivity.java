/*
 * Lets the user edit four controller values and four state values of one sensor and save them to
 * the server. init copies the serial and the eight values from the intent extras into fields and
 * into the eight text boxes. The right title button reads the boxes back into the fields, passes
 * them to updateSenseSetting and closes the screen at once without waiting for the reply.
 * updateSenseSetting sends the token, serial and each non-null value as query parameters and
 * reports the outcome with a toast.
 */
package com.landarix.flora.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

public class SenseSettingUpdateActivity extends BaseActivity {

	/**
	 * adEt1 to adEt4 edit controller1 to controller4, and adTEt1 to adTEt4 edit state1 to state4.
	 */
	private EditText adEt1, adEt2, adEt3, adEt4;
	private EditText adTEt1, adTEt2, adTEt3, adTEt4;
	private String sn, controller1, controller2, controller3;
	private String state1, state2;
	private String state3, state4, controller4;

	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		init();
		initEvent();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sense_setting_update);
		initTitleBar();
		adEt1 = (EditText) findViewById(R.id.et_ad_setting1);
		adEt2 = (EditText) findViewById(R.id.et_ad_setting2);
		adEt3 = (EditText) findViewById(R.id.et_ad_setting3);
		adEt4 = (EditText) findViewById(R.id.et_ad_setting4);
		adTEt1 = (EditText) findViewById(R.id.et_ad_t_setting1);
		adTEt2 = (EditText) findViewById(R.id.et_ad_t_setting2);
		adTEt3 = (EditText) findViewById(R.id.et_ad_t_setting3);
		adTEt4 = (EditText) findViewById(R.id.et_ad_t_setting4);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tvTitle.setText(R.string.xiugaikognzhiqi);
		tvLeft.setText(R.string.button_back);
		tvRight.setText(R.string.button_baocun);

	}

	@Override
	protected void init() {
		// Each of the nine extras is read with toString, so any missing key throws a
		// NullPointerException before the boxes are filled.
		Bundle bundle = getIntent().getExtras();
		sn = bundle.get("sn").toString();
		state1 = bundle.get("state1").toString();
		state2 = bundle.get("state2").toString();
		state3 = bundle.get("state3").toString();
		state4 = bundle.get("state4").toString();

		controller1 = bundle.get("controller1").toString();
		controller2 = bundle.get("controller2").toString();
		controller3 = bundle.get("controller3").toString();
		controller4 = bundle.get("controller4").toString();

		adEt1.setText(controller1);
		adEt2.setText(controller2);
		adEt3.setText(controller3);
		adEt4.setText(controller4);

		adTEt1.setText(state1);
		adTEt2.setText(state2);
		adTEt3.setText(state3);
		adTEt4.setText(state4);

	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.tvRight:
			Toast.makeText(getApplicationContext(), "更新控制器信息",
					Toast.LENGTH_LONG).show();
			// An empty box gives an empty string, which still replaces the value from the extras
			// and is sent to the server.
			if (adEt1.getText() != null)
				controller1 = adEt1.getText().toString();
			if (adEt2.getText() != null)
				controller2 = adEt2.getText().toString();
			if (adEt3.getText() != null)
				controller3 = adEt3.getText().toString();
			if (adEt4.getText() != null)
				controller4 = adEt4.getText().toString();
			if (adTEt1.getText() != null)
				state1 = adTEt1.getText().toString();
			if (adTEt2.getText() != null)
				state2 = adTEt2.getText().toString();
			if (adTEt3.getText() != null)
				state3 = adTEt3.getText().toString();
			if (adTEt4.getText() != null)
				state4 = adTEt4.getText().toString();

			updateSenseSetting(sn, controller1, controller2, controller3,
					controller4, state1, state2, state3, state4);
			// finish runs right after the asynchronous request starts, so the reply is handled
			// after the screen has closed.
			finish();

			break;
		}
	}

	public void updateSenseSetting(String sn, String controller1,
			String controller2, String controller3, String controller4,
			String state1, String state2, String state3, String state4) {
		UserInfoBean myInfo = UserInfoBean.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", myInfo.getToken());
		params.put("sn", sn);
		// A null value leaves its key out of the request entirely instead of sending an empty one.
		if (controller1 != null)
			params.put("controller1", controller1);
		if (controller2 != null)
			params.put("controller2", controller2);

		if (controller3 != null)
			params.put("controller3", controller3);

		if (controller4 != null)
			params.put("controller4", controller4);

		if (state1 != null)
			params.put("state1", state1);
		if (state2 != null)
			params.put("state2", state2);

		if (state3 != null)
			params.put("state3", state3);

		if (state4 != null)
			params.put("state4", state4);
		OkHttpClientManager.getAsyn(
				"https://www.plantcare.example/service/sensor-setting/update",
				params, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// A network failure shows the same message as an update the server
						// rejects.
						Toast.makeText(getApplicationContext(),
								"更新控制器信息失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponse(String response) {
						Logger.d(response);
						HttpResultBean hrb = new HttpResultBean(response);
						boolean updated = hrb.isSuccess();
						// The toast uses the application context, so it can still appear after the
						// activity has finished. Failures show theirs the same way.
						if (updated) {
							Toast.makeText(getApplicationContext(),
									"成功更新控制器信息", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"更新控制器信息失败", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
