/*
 * Runs ESP-Touch smart config. On creation it reads the current Wi-Fi connection's SSID, with its
 * quotes stripped, and BSSID into fields, then shows the SSID. A tap of the start button sends
 * both, with the typed password, through an EsptouchTask on a background thread. The button stays
 * disabled while the task runs, and the outcome is written to the result view back on the UI
 * thread. The back button still closes the screen through the base onClick.
 */
package com.landarix.flora.activity;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.landarix.flora.R;
import com.landarix.flora.util.WiFiHandler;

/**
 * Smart config: hands the current Wi-Fi's name and the typed password to a device in ESP-Touch
 * mode and shows the address of the device that answered.
 */
public class EsptouchActivity extends BaseActivity {
    private TextView tvSsid;
    private EditText etPassword;
    private Button btnStart;
    private TextView tvResult;
    private String ssid;
    private String bssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_esptouch);
        initTitleBar();
        tvSsid = (TextView) findViewById(R.id.esptouchSsid);
        etPassword = (EditText) findViewById(R.id.esptouchPassword);
        btnStart = (Button) findViewById(R.id.esptouchStart);
        tvResult = (TextView) findViewById(R.id.esptouchResult);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.smartcif);
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        WifiInfo wi = new WiFiHandler(this).getWifiInfo();
        ssid = wi.getSSID();
        // The SSID comes wrapped in double quotes, so "Home" (quotes included) becomes Home. The
        // length check stops a lone quote character, which both starts and ends with a quote, from
        // reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        bssid = wi.getBSSID();
        tvSsid.setText(ssid);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btnStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the back button first; any view other than the start button then
        // returns here.
        super.onClick(v);
        if (v.getId() != R.id.esptouchStart) {
            return;
        }
        final String password = etPassword.getText().toString();
        if (password.length() == 0) {
            showShortToast(getString(R.string.esptouch_no_password));
            return;
        }
        // Disabling the button keeps a second task from starting until the first one's result has
        // been shown.
        btnStart.setEnabled(false);
        tvResult.setText(R.string.esptouch_running);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IEsptouchResult result = new EsptouchTask(ssid, bssid, password, EsptouchActivity.this).executeForResult();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnStart.setEnabled(true);
                        if (result.isSuc()) {
                            tvResult.setText(getString(R.string.esptouch_done) + result.getInetAddress().getHostAddress());
                        } else {
                            tvResult.setText(R.string.esptouch_failed);
                        }
                    }
                });
            }
        }).start();
    }
}
