/*
 * Configures a device's home Wi-Fi over a socket while the phone is on the device's hotspot, then
 * binds the device's serial to the signed-in user over HTTP. Pressing start checks the current
 * network and the password, shows a spinner with an 18-second countdown, and opens a socket on a
 * background thread. That thread reports back through mHandler, which calls setWiFi to pass the
 * socket, credentials and mHandler itself to DeviceConfigUtil. mHandler then acts on the result
 * code it receives. settingSN is shared by the UI thread, the retry thread in cycleBind and the
 * HTTP callback, and binding repeats until a successful response clears it.
 */
package com.landarix.flora.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.DeviceConfigUtil;
import com.landarix.flora.util.HintUtil;
import com.landarix.flora.util.WiFiHandler;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiActivity extends BaseActivity {

    private WiFiHandler wifiHandler;
    private WifiInfo wi;
    private String ssid;
    private ProgressDialog pDialog;
    /**
     * Serial still waiting to be bound; null means nothing is pending. It is volatile because
     * three threads read or write it: the UI thread, the retry thread and the HTTP callback.
     */
    private volatile String settingSN = null;
    private EditText wifiName;
    private EditText wifiPwd;
    private Button wifiSelectBtn;
    private Button settingBtn;
    /**
     * Written by the connect thread before it posts message 6, so it is already set when the
     * handler reads it.
     */
    private Socket socket;
    /**
     * Seconds left on the countdown. timerCount resets it to 18, and each one-second tick lowers
     * it by one.
     */
    private int time = 18;
    private Timer timer = new Timer();
    TimerTask task;
    /**
     * Set once message 0 arrives, so the timeout hint is not shown after a success.
     */
    boolean succeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wifi_setting);
        initTitleBar();
        initDialog();

        wifiSelectBtn = (Button) findViewById(R.id.btnWifiSetList);
        settingBtn = (Button) findViewById(R.id.start_setting_btn);
        wifiName = (EditText) findViewById(R.id.wifi_name);
        wifiPwd = (EditText) findViewById(R.id.wifi_pwd);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.zhilianpeizhi);
        tvRight.setText(R.string.login_app_usage);
        tvLeft.setText(R.string.fanhui);
    }

    @Override
    protected void init() {
        getWiFiInfo();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        wifiSelectBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
    }

    private void initDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back can cancel the spinner, but a touch outside it cannot.
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The name field starts with the SSID the phone is joined to when the screen opens; setWiFi
     * later strips any surrounding quotes from this value.
     */
    private void getWiFiInfo() {
        wifiHandler = new WiFiHandler(this);
        wi = wifiHandler.getWifiInfo();
        Logger.e("wifi-set:" + wi.getSSID());
        ssid = wi.getSSID();
        wifiName.setText(ssid);
    }

    /**
     * Reads the SSID fresh on each call, so a hotspot joined after the screen opened is seen.
     */
    private String getWiFiName() {
        wifiHandler = new WiFiHandler(this);
        wi = wifiHandler.getWifiInfo();
        return wi.getSSID();
    }

    /**
     * Created on the main thread without a looper argument, so it runs on the main thread and may
     * touch the dialog and views. Each branch runs before the default dispatch at the end.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Code 0: the serial comes from obj first, else from the bundle's "sn". Binding
            // starts, the serial is returned to the caller as "data", and the screen closes. If
            // the bundle has no "sn", no binding starts.
            if (msg.what == 0) {
                String sn = "";
                Bundle bundle = msg.getData();
                if (msg.obj != null) {
                    sn = String.valueOf(msg.obj);
                } else if (bundle != null) {
                    sn = bundle.getString("sn");
                }
                settingSN = sn;
                if (settingSN != null) {
                    cycleBind();
                }
                Logger.e(sn);

                Intent intent = new Intent();
                Bundle bundle2 = new Bundle();
                bundle2.putString("data", settingSN);
                intent.putExtras(bundle2);
                setResult(RESULT_OK, intent);
                pDialog.dismiss();
                succeed = true;
                HintUtil.toast(getApplicationContext(), "设备配置成功\n你可以立即体验花小白啦！", Toast.LENGTH_SHORT);
                finish();
            } else if (msg.what == 5) {
                pDialog.dismiss();
                HintUtil.toast(getApplicationContext(), "请在手机设置中连接设备Wi-Fi热点", Toast.LENGTH_SHORT);
            } else if (msg.what == 6) {
                setWiFi(socket);
            } else if (msg.what == -1) {
                pDialog.dismiss();
                HintUtil.toast(getApplicationContext(), "请重新三击硬件的配置按钮\n红灯闪烁时重新配置", Toast.LENGTH_SHORT);
            } else if (msg.what == 404) {
                pDialog.dismiss();
                HintUtil.toast(getApplicationContext(), "连接已断开\n请重新双击配置", Toast.LENGTH_SHORT);
            } else if(msg.what==101){
                String sn = "";
                Bundle bundle = msg.getData();
                if (msg.obj != null) {
                    sn = String.valueOf(msg.obj);
                } else if (bundle != null) {
                    sn = bundle.getString("sn");
                }
                settingSN = sn;
                if (settingSN != null) {
                    cycleBind();
                }
            }
            else {
                pDialog.dismiss();
                HintUtil.toast(getApplicationContext(), "请重新配置设备", Toast.LENGTH_SHORT);
            }
            super.dispatchMessage(msg);
        }
    };


    private void timerCount() {

        // The timer thread posts each tick to the UI thread, because the dialog and toast must be
        // touched there. A new start replaces the countdown still running.
        if (task != null)
            task.cancel();
        task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The first tick runs at once with time 18, so this branch is reached on
                        // the 19th tick, 18 seconds later. The tick then cancels the current task.
                        if (time <= 0) {
                            pDialog.dismiss();
                            if (!succeed) {
                                HintUtil.toast(getApplicationContext(), "指示灯变绿则配置成功\n", Toast.LENGTH_SHORT);
                            }
                            task.cancel();
                        }
                        time = time - 1;
                    }
                });
            }
        };
        // Reset before scheduling so that a restarted countdown gets the full 18 seconds.
        time = 18;
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWifiSetList:
                //显示Wifi配置界面
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.start_setting_btn:
                // Proceeds only while the phone is joined to a network whose SSID contains
                // "huaxiaobai".
                if (!getWiFiName().contains("huaxiaobai")) {
                    showShortToast("请确保已连接上huaxiaobai热点");
                    break;
                }

                // The password needs at least 2 characters; the name's length is not checked.
                if (wifiPwd.getText() == null || wifiName.getText() == null || wifiPwd.getText().length() <= 1) {
                    showShortToast("家庭Wi-Fi名称或密码不能为空");
                } else {
                    pDialog.setTitle("配置中...");
                    pDialog.show();
                    timerCount();
                    //连接设备
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Connects off the main thread, since Android rejects network
                                // calls there. The host comes from the "flora.device" system
                                // property, or the default if it is unset; the port is 8888.
                                socket = new Socket(System.getProperty("flora.device", "192.168.1.111"), 8888);
                                mHandler.sendEmptyMessage(6);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(5);
                            }
                        }
                    }).start();
                }
                break;
            // The title bar's back button returns the pending serial, which may be null, as
            // "data".
            case R.id.tvLeft:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("data", settingSN);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tvRight:
                startActivity(UsageActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the UI thread after code 6 and hands the open socket to DeviceConfigUtil.
     */
    public void setWiFi(Socket socket) {
        if (wifiName.getText() == null || wifiPwd.getText() == null) {
            showShortToast("家庭Wi-Fi名称或密码不能为空");
            return;
        }

        // Removes one leading and one trailing quote, e.g. "\"Home\"" becomes Home. It then writes
        // the SSID captured at start back into the name field before reading that field.
        if (ssid != null) {
            if (ssid.startsWith("\"")) ssid = ssid.substring(1);
            if (ssid.endsWith("\"")) ssid = ssid.substring(0, ssid.length() - 1);
            wifiName.setText(ssid);
        }

        DeviceConfigUtil dcu = new DeviceConfigUtil(socket, wifiName.getText().toString(), wifiPwd.getText().toString(), mHandler);
        dcu.start();
        // Cleared after the text has been handed over, so each new attempt needs the password
        // typed again.
        wifiPwd.setText(null);
    }

    public void cycleBind() {
        // Pause between bind attempts, in milliseconds.
        final int tenSeconds = 10000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries every 10 s until a successful bind response sets settingSN to null. Each
                // call starts another thread, and a thread started while settingSN is null exits
                // at once.
                // The serial is read once a round, so a bind never goes out with a serial cleared
                // in between.
                String sn;
                while ((sn = settingSN) != null) {
                    Logger.e("try to bind sn 2 user");
                    bindDevice2User(sn);
                    try {
                        Thread.sleep(tenSeconds);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a GET with the user's token and the serial. An error is only logged, so the cycleBind
     * loop tries again on its next round.
     */
    public void bindDevice2User(final String sn) {
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", myInfo.getToken());
        params.put("sn", sn);

        OkHttpClientManager.getAsyn("https://api.example/service/user/device/bind", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                Logger.e("bind error:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.d(response);
                HttpResultBean resultBean = new HttpResultBean(response);
                boolean success = resultBean.isSuccess();
                // Clearing settingSN makes the cycleBind loop exit after its current sleep.
                if (success) {
                    Logger.e("bind sn:" + settingSN);
                    settingSN = null;
                }
            }
        });
    }

    /**
     * Starts a retry thread when the screen is left, so a serial still pending keeps being bound;
     * if none is pending, the thread exits at once.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cycleBind();
        pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's Timer thread ends with the screen.
        timer.cancel();
    }
}
