/*
 * Shows the latest sensor reading for one outlet of a device and lets the user trigger watering.
 * init reads the serial and outlet number from the intent extras and calls getFloras, whose
 * callback stores the first two entries of the returned list in sdb1 and sdb2 and calls
 * setDataView to fill the screen from the one apopore selects. onStart refreshes again at most
 * once every three seconds. The watering button asks for confirmation before watering sends the
 * control request; a successful send schedules a refetch two seconds later through mHandler, while
 * timerCount restores the button icon after about ten seconds. apopore, sn and timestamp are
 * static, so every instance of this screen shares them.
 */
package com.landarix.flora.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.landarix.flora.util.SenseDataUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class SearchNomalDetailActivity extends BaseActivity {
    private TextView asndFloraName;

    private ImageView fValueAdviseImg;
    private TextView fValueAdviseText;
    private ImageButton senseFloraImgBtn;

    private TextView fValueTemperature;
    private TextView fValueLight;
    private TextView fValueDWetness;
    private TextView fValueSWetness;
    private TextView ffs_tv_health_1;
    private ImageButton waterBtn;

    private View ffsInnerLayout;
    /**
     * Outlet selector from the "apopore" extra: 1 shows sdb1, any other value shows sdb2,
     * including 0, which Bundle.getInt returns when the extra is missing.
     */
    private static int apopore;
    /**
     * Time of the last onStart refresh in milliseconds; being static, the three-second throttle
     * also spans separate openings of the screen.
     */
    private static Long timestamp = null;
    private static String sn;

    /**
     * Seconds left in the watering countdown run by timerCount.
     */
    private int time = 10;
    private Timer timer = new Timer();
    TimerTask task;
    /**
     * sdb1 holds the first list entry and sdb2 the second; both stay null until the first
     * successful fetch with a non-empty list.
     */
    SenseDataBean sdb1, sdb2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();

    }

    /**
     * Only paths beginning with "http:" are handed to ImageLoader, so a null, local or "https:"
     * path leaves the button's current image, and any exception is dropped.
     */
    public void loadImage(String path, ImageButton imgBtn) {
        try {
            Logger.e("load image " + path);
            if (path != null && path.startsWith("http:"))
                ImageLoader.getInstance().displayImage(path, imgBtn);
        } catch (Exception e) {

        }
    }

    /**
     * Reads from sdb1 when apopore is 1 and from sdb2 otherwise, so it must run only after
     * getFloras has set both beans.
     */
    private void setDataView() {
        String fName, advise;
        String fTemp, fDWet, fSWet, fLight, photo, fHdgree;
        if (apopore == 1) {
            fName = sdb1.getName();
            // A blank name, null or only whitespace, falls back to the flora name when that is
            // non-null.
            if (fName == null || fName.trim().equals("")) {
                if (sdb1.getFloraName() != null)
                    fName = sdb1.getFloraName();
            }
            advise = sdb1.getAdvise();
            fTemp = String.valueOf(sdb1.getTemp());
            fDWet = String.valueOf(sdb1.getDwetness());
            fSWet = String.valueOf(sdb1.getSwetness());
            fLight = String.valueOf(sdb1.getLight());
            photo = sdb1.getPhoto();
            // For a health of 80 this gives the healthdegree string followed by "80%".
            fHdgree = getResources().getString(R.string.healthdegree)
                    + sdb1.getHealth() + "%";

        } else {
            fName = sdb2.getName();
            if (fName == null || fName.trim().equals("")) {
                if (sdb2.getFloraName() != null)
                    fName = sdb2.getFloraName();
            }
            advise = sdb2.getAdvise();
            fTemp = String.valueOf(sdb2.getTemp());
            fDWet = String.valueOf(sdb2.getDwetness());
            fSWet = String.valueOf(sdb2.getSwetness());
            fLight = String.valueOf(sdb2.getLight());
            photo = sdb2.getPhoto();
            fHdgree = getResources().getString(R.string.healthdegree)
                    + sdb2.getHealth() + "%";
        }

        // The advice views are only made visible here, never hidden, so a refresh with non-null
        // advice shows them again after a tap on either one hid them.
        if (advise != null) {
            fValueAdviseImg.setVisibility(View.VISIBLE);
            fValueAdviseText.setVisibility(View.VISIBLE);

            fValueAdviseText.setText(advise);
        }
        asndFloraName.setText(fName);
        fValueTemperature.setText(fTemp);
        fValueLight.setText(fLight);
        fValueDWetness.setText(fDWet);
        ffs_tv_health_1.setText(fHdgree);
        fValueSWetness.setText(fSWet);
        fValueAdviseText.setText(advise);
        loadImage(photo, senseFloraImgBtn);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_nomal_detail);

        asndFloraName = (TextView) findViewById(R.id.asnd_flora_name);

        fValueAdviseImg = (ImageView) findViewById(R.id.asnd_f_v_advise_i);
        fValueAdviseText = (TextView) findViewById(R.id.asnd_f_v_advise_c);
        senseFloraImgBtn = (ImageButton) findViewById(R.id.asnd_sense_flora_img);
        fValueTemperature = (TextView) findViewById(R.id.asnd_f_v_temperature);
        fValueLight = (TextView) findViewById(R.id.asnd_f_v_light);
        fValueDWetness = (TextView) findViewById(R.id.asnd_f_v_dwetness);
        fValueSWetness = (TextView) findViewById(R.id.asnd_f_v_swetness);
        ffs_tv_health_1 = (TextView) findViewById(R.id.asnd_ffs_tv_health_1);
        waterBtn = (ImageButton) findViewById(R.id.asnd_watering);

        initTitleBar();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText("详情");
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing "sn" key makes this throw, since toString is called on the
        // result.
        sn = bundle.get("sn").toString();
        apopore = bundle.getInt("apopore");
        getFloras(sn);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Long now = System.currentTimeMillis();
            // On the first start timestamp is null, so this fetch follows the one init just made;
            // after that, a start within 3000 ms of the last refresh skips it.
            if (timestamp == null || now - timestamp > 3000) {
                timestamp = now;
                if (null != sn)
                    getFloras(sn);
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
    protected void initEvent() {
        super.initEvent();
        senseFloraImgBtn.setOnClickListener(this);
        fValueAdviseText.setOnClickListener(this);
        fValueAdviseImg.setOnClickListener(this);
        waterBtn.setOnClickListener(this);
    }

    private void timerCount() {
        // A new confirm replaces the countdown still running.
        if (task != null)
            task.cancel();
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() { // UI thread
                        @Override
                        public void run() {
                            // The first tick fires at once with time at 10 and each tick subtracts
                            // one, so on the eleventh tick, about ten seconds in, time is 0, the
                            // icon is restored and the task stops.
                            if (time <= 0) {
                                waterBtn.setBackgroundResource(R.drawable.ic_watering);
                                task.cancel();
                            }
                            time--;
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    waterBtn.setBackgroundResource(R.drawable.ic_watering);
                }
            }
        };
        // Reset before scheduling so each confirm restarts the full count of ten.
        this.time = 10;
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        try {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.asnd_sense_flora_img:
                    // Passes the bean of the outlet shown, which apopore selects.
                    bundle.putSerializable("senseData", apopore == 1 ? sdb1 : sdb2);
                    startActivity(SenseUpdateActivity.class, bundle);
                    break;
                // Tapping either advice view hides both of them.
                case R.id.asnd_f_v_advise_i:
                    fValueAdviseImg.setVisibility(View.GONE);
                    fValueAdviseText.setVisibility(View.GONE);
                    break;
                case R.id.asnd_f_v_advise_c:
                    fValueAdviseImg.setVisibility(View.GONE);
                    fValueAdviseText.setVisibility(View.GONE);
                    break;
                case R.id.asnd_watering:
                    new AlertDialog.Builder(this)
                            .setTitle("浇水确认")
                            .setMessage("立即浇水？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Before the first data load there is no device id to
                                            // water.
                                            if (sdb1 == null)
                                                return;
                                            waterBtn.setBackgroundResource(R.drawable.ic_watered);
                                            timerCount();
                                            // The device id always comes from sdb1, whichever
                                            // outlet is shown; apopore picks the channel.
                                            watering(sdb1.getDeviceId(),
                                                    apopore);
                                        }
                                    }).setNegativeButton("取消", null).show();

                    break;
                case R.id.tvLeft:
                    finish();
                    break;

            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends token, device id and channel as "deviceid" and "apopore". A network error is shown as
     * a toast.
     */
    public void watering(int deviceid, int position) {
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        params.put("deviceid", String.valueOf(deviceid));
        params.put("apopore", String.valueOf(position));
        OkHttpClientManager.getAsyn("https://www.plantcare.example/service/device/control",
                params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showShortToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean hrb = new HttpResultBean(response);
                        boolean updated = hrb.isSuccess();
                        if (updated) {
                            // The refetch waits two seconds on a separate thread and is then
                            // handed to mHandler, so getFloras and the view updates it leads to
                            // start on the main thread.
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
                        } else {
                            showShortToast("设备未连接服务器");
                        }
                    }
                });
    }

    /**
     * Built with the main thread's Looper, since the activity is constructed there; message 0
     * refetches by the serial in sdb1, which the confirm handler has already checked is set.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    getFloras(sdb1.getSn());
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * A network error, a failed result or an empty list leaves both beans and the views as they
     * were.
     */
    public void getFloras(String sn) {
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        params.put("sn", sn);
        OkHttpClientManager.getAsyn(
                "https://www.plantcare.example/service/data/current", params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        HttpResultBean hrb = new HttpResultBean(response);
                        boolean success = hrb.isSuccess();
                        Logger.e("refresh:" + String.valueOf(success));
                        if (success) {
                            try {
                                JSONArray senseDataList = new JSONArray(
                                        hrb.getResult());
                                if (senseDataList.length() > 0) {
                                    sdb1 = SenseDataUtil
                                            .convertJsonObject2DataBean(senseDataList
                                                    .getJSONObject(0));
                                    sdb2 = SenseDataUtil
                                            .convertJsonObject2DataBean(senseDataList
                                                    .getJSONObject(senseDataList.length() > 1 ? 1 : 0));
                                    setDataView();
                                }
                            } catch (Exception e) {
                                // Any parse or conversion failure opens MainActivity. A list
                                // with only one entry gives it to both sdb1 and sdb2.
                                startActivity(MainActivity.class);
                            }
                        }
                    }
                });
    }

}
