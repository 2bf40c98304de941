/*
 * Device setup screen with two entries. One opens a usage screen. The other asks for a Wi-Fi name
 * and password and sends them to the flower pot over a TCP socket on a background thread.
 * DeviceConfigUtil reports the outcome through the activity's Handler, whose message codes pick
 * the toast shown on the UI thread.
 */
package com.landarix.flora.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.landarix.flora.R;
import com.landarix.flora.util.DeviceConfigUtil;
import com.landarix.flora.util.HintUtil;

import java.net.Socket;

public class DeviceConfigActivity extends BaseActivity {

    private View wifiView;
    private View usageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_config);
        initTitleBar();
        usageView = findViewById(R.id.usageView);
        wifiView = findViewById(R.id.wifiView);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_device_config);
        tvLeft.setText(R.string.button_back);
        tvRight.setVisibility(View.GONE);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initEvent() {
        // The base initEvent runs first, then both entry rows get the shared click handler.
        super.initEvent();
        wifiView.setOnClickListener(this);
        usageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.wifiView:
                showConfigDialog();
                break;
            case R.id.usageView:
                startActivity(UsageActivity.class);
                break;
        }
    }

    /**
     * 弹出设备配置对话框
     */
    private void showConfigDialog() {
        // Inflated with no parent; AlertDialog attaches it through setView.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.view_wifi_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.device_dialog_title)
                .setView(dialogView).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when OK is pressed. Only the password is trimmed, so
                        // spaces in the network name are sent as typed.
                        EditText etName = (EditText) dialogView.findViewById(R.id.etName);
                        EditText etPassword = (EditText) dialogView.findViewById(R.id.etPassword);
                        String name = etName.getText().toString();
                        String password = etPassword.getText().toString().trim();
                        saveConfig(name, password);
                    }
                }).setNegativeButton(R.string.button_cancel, null).create();
        dialog.show();
    }

    /**
     * 配置wifi信息到花盆
     *
     * @param name
     * @param password
     */
    private void saveConfig(final String name, final String password) {
        Logger.d(name);
        // As in WiFiActivity: the device's socket is opened off the UI thread, and
        // DeviceConfigUtil's handler codes tell the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host comes from the flora.device system property, with a fixed fallback,
                    // on port 8888.
                    Socket socket = new Socket(System.getProperty("flora.device", "192.168.1.111"), 8888);
                    new DeviceConfigUtil(socket, name, password, mHandler).cfgWiFi();
                } catch (Exception e) {
                    // Any exception, whether in connecting or in configuring, ends here as code 5,
                    // the prompt to join the device's hotspot.
                    mHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /**
     * Built with the default constructor on the thread that creates the activity, the main thread,
     * so messages sent from the worker are handled on the UI thread, where toasts may be shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The texts WiFiActivity shows for the same codes; 101 (the serial) needs nothing here.
            if (msg.what == 0) {
                // Code 0 is success; codes other than 0, 5, -1 and 404 show nothing.
                HintUtil.toast(getApplicationContext(), "设备配置成功\n你可以立即体验花小白啦！", Toast.LENGTH_SHORT);
            } else if (msg.what == 5) {
                HintUtil.toast(getApplicationContext(), "请在手机设置中连接设备Wi-Fi热点", Toast.LENGTH_SHORT);
            } else if (msg.what == -1) {
                HintUtil.toast(getApplicationContext(), "请重新三击硬件的配置按钮\n红灯闪烁时重新配置", Toast.LENGTH_SHORT);
            } else if (msg.what == 404) {
                HintUtil.toast(getApplicationContext(), "连接已断开\n请重新双击配置", Toast.LENGTH_SHORT);
            }
        }
    };
}
