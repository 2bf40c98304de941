/*
 * Shows the settings screen and ties each row to an action: device Wi-Fi setup, the log, the user
 * guides, the website, the update check, feedback and logout. Network calls go through
 * OkHttpClientManager callbacks. Results that touch the UI are posted as numbered messages to the
 * handler, which turns each code into a dialog or toast. A serial returned by the Wi-Fi setup
 * screen is kept in a static field, and a background loop retries binding it to the user's token
 * until the server reports success. That loop is started from onActivityResult and from each
 * lifecycle callback. The update path fetches the server's version list, offers a dialog and
 * downloads the package, then checks its package name and signature against the running app before
 * handing it to the installer.
 */
package com.landarix.flora.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.activity.EsptouchActivity;
import com.landarix.flora.activity.FeedbackActivity;
import com.landarix.flora.activity.FloraLogActivity;
import com.landarix.flora.activity.LoginActivity;
import com.landarix.flora.activity.UsageAIBoxActivity;
import com.landarix.flora.activity.UsageActivity;
import com.landarix.flora.activity.WiFiActivity;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.WiFiHandler;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 设置界面
 *
 */
public class SettingFragment extends BaseFragment {
    public static final String MSG = "msg";
    private static String version = "";
    /**
     * Update text built by checkVersion before it sends code 21, so showUpdateDialog only reads it
     * after it has been filled.
     */
    private String updateDesc;

    /**
     * Spinner dialog created once in initDialog; onStop dismisses it.
     */
    private ProgressDialog pDialog;
    private View shituView;
    private View updateView;
    private View feedbackView;
    private View webView;
    private Button btnLogout;
    private View deviceView;
    private View logView;
    private View userGuideView;
    private WifiInfo wi;
    private String ssid;
    private Socket socket;
    private OutputStream out;
    private InputStream in;
    private String pwd;
    private WiFiHandler wifiHandler;
    /**
     * Serial waiting to be bound to the user; null means nothing is pending. It is static, so a
     * bind loop started by one fragment instance keeps seeing it. It is set in onActivityResult
     * and cleared only by a successful bind response, which ends the loop at its next check.
     */
    private static volatile String settingSN = null;
    /** True while a bind loop runs, so the lifecycle callbacks start no second one. */
    private static volatile boolean binding = false;
    private DownloadManager dm;

    /**
     * 下载APK文件在服务器的地址
     */
    private String addr = "http://www.plant-service.example/flora.apk";
    /**
     * Built without a looper argument, so it runs on the thread that created the fragment,
     * normally the main thread. Worker threads and HTTP callbacks send codes here so that toasts
     * and dialogs run there. The codes are: 21 for the update dialog, 22 for a failed fetch or
     * install, 23 for a rejected download, 24 for already up to date (with the version in obj),
     * and 404 for a prompt to rejoin home Wi-Fi.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 21:
                showUpdateDialog();
                break;
            case 22:
                showShortToast(getResources().getString(R.string.huoquxinxishibai));
                break;
            case 23:
                showShortToast(getResources().getString(R.string.xiazaishibai));
                break;
            case 24:
                showShortToast(getResources().getString(R.string.zuixinbanben) + msg.obj);
                break;
            case 404:
                showShortToast(getResources().getString(R.string.returnhomewifi));
                break;
            default:
                break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is kept across view recreations. On reuse it is first detached from
        // its old parent, because a view that already has a parent cannot be added to a new
        // container; the framework would throw.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_setting, null);
            initView();
            // Because init runs only when the view is first inflated, the silent startup version
            // check happens once per inflation, not on every recreation.
            init();
            initEvent();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initView() {
        initTitleBar();
        initDialog();

        deviceView = rootView.findViewById(R.id.deviceView);
        logView = rootView.findViewById(R.id.logView);
        shituView = rootView.findViewById(R.id.shituView);
        updateView = rootView.findViewById(R.id.updateView);
        feedbackView = rootView.findViewById(R.id.feedbackView);
        webView = rootView.findViewById(R.id.webView);
        userGuideView = rootView.findViewById(R.id.userGuideView);
        btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_setting);
    }

    @Override
    protected void init() {
        checkVersion(true);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        deviceView.setOnClickListener(this);
        logView.setOnClickListener(this);
        shituView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        webView.setOnClickListener(this);
        userGuideView.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        // The row gets a listener but is hidden straight away, and onClick has no case for its id.
        shituView.setVisibility(View.GONE);
    }

    private void initDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every lifecycle callback calls cycleBind. While a loop is running the call returns at
        // once. Otherwise a thread starts, and it ends at once if no serial is pending.
        cycleBind();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("setting on resume");
        cycleBind();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e("setting on pause");
        cycleBind();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.e("setting on stop");
        // The spinner is closed here, before the bind check runs.
        pDialog.dismiss();
        cycleBind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("setting on destory");
        cycleBind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.e("setting on destory view");
        cycleBind();
    }

    /**
     * 在后台线程中循环尝试将待绑定的SN号与用户绑定，直到绑定成功
     */
    public void cycleBind() {
        // The flag is set before the thread starts, so lifecycle callbacks that arrive in quick
        // succession do not each launch a loop.
        if (binding)
            return;
        binding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The serial is read once a round, so a bind never goes out with a serial cleared
                // in between.
                String sn;
                try {
                    // Each round fires one asynchronous request and then sleeps 8 seconds. The
                    // loop does not wait for the response, so with a slow server a second request
                    // for the same serial can go out before the first one answers. The loop ends
                    // once a success response has set settingSN to null.
                    while ((sn = settingSN) != null) {
                        Logger.e("try to bind sn 2 user");
                        bindDevice2User(sn);
                        try {
                            Logger.e("try to bind sn 2 user sleep");
                            Thread.sleep(8000);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the sleep short; the loop continues while a
                            // serial is pending.
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // Cleared in finally, so a later cycleBind can start a new loop even if a
                    // round threw.
                    binding = false;
                }
            }
        }).start();
    }

    private void getWiFiInfo() {
        wifiHandler = new WiFiHandler(getActivity());
        wi = wifiHandler.getWifiInfo();
    }

    /**
     * 将SN号与用户 绑定
     *
     * @param sn
     */
    public void bindDevice2User(String sn) {
        // Sends the stored login token and the given serial as request parameters to the bind
        // service.
        UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("token", myInfo.getToken());
        params.put("sn", sn);
        OkHttpClientManager.getAsyn("https://www.plant-service.example/service/user/device/bind", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.e("bind error:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        // Only a success clears the pending serial. Failures and transport errors
                        // leave it set, so the loop retries it after its next 8-second sleep.
                        if (success) {
                            Logger.e("bind sn:" + settingSN);
                            settingSN = null;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.deviceView:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getResources().getString(R.string.wificfgtitle));
            String[] s = {getResources().getString(R.string.apcif),
                    getResources().getString(R.string.smartcif)};
            builder.setItems(s, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Option 0 opens Wi-Fi setup for a result with request code 11, the only code
                    // onActivityResult handles. Option 1 opens the other setup screen without a
                    // result, so it never feeds a serial to the bind loop.
                    if (which == 0) {
                        startActivityForResult(WiFiActivity.class, null, 11);
                    } else if (which == 1) {
                        startActivity(EsptouchActivity.class);
                    }
                }
            });
            builder.show();
            break;
        case R.id.logView:
            startActivity(FloraLogActivity.class);
            break;
        case R.id.userGuideView:
            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
            builder2.setIcon(R.drawable.ic_launcher);
            builder2.setTitle(getResources().getString(R.string.userguidetitle));
            String[] s2 = {getResources().getString(R.string.wateringdevice),
                    getResources().getString(R.string.aibox)};
            builder2.setItems(s2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(UsageActivity.class);
                    } else if (which == 1) {
                        startActivity(UsageAIBoxActivity.class);
                    }
                }
            });
            builder2.show();
            break;
        case R.id.webView:
            // Opens the service website in whatever app handles a VIEW intent for the URI.
            Uri uri = Uri.parse("http://www.plant-service.example");
            intent.setData(uri);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
            break;
        case R.id.updateView:
            // Passing false makes an up-to-date result show a toast, unlike the silent check at
            // startup.
            checkVersion(false);
            break;
        case R.id.feedbackView:
            startActivity(FeedbackActivity.class);
            break;
        case R.id.btnLogout:
            submitLogout();
            break;
        default:
            break;
        }
    }

    /**
     * 提交注销
     *
     */
    private void submitLogout() {
        UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("token", myInfo.getToken());
        OkHttpClientManager.getAsyn("https://www.plant-service.example/service/logout", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Guarded because the callback can arrive after the fragment is detached,
                        // when getString would throw.
                        if (isAdded())
                            showShortToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        // On success the local session is cleared first. Then the login screen
                        // starts and the host activity is finished, so it is removed from the back
                        // stack.
                        if (success) {
                            UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
                            myInfo.logout();
                            startActivity(LoginActivity.class);
                            getActivity().finish();
                        } else {
                            // A non-success reply shows the server's own error text.
                            showShortToast(result.getErrorDesc());
                        }
                    }
                });
    }

    /**
     * 获取wifi名称
     *
     * @return
     */
    private String getWiFiName() {
        // Creates the helper on every call, so the SSID reflects the connection at the moment of
        // the call.
        wifiHandler = new WiFiHandler(getActivity());
        wi = wifiHandler.getWifiInfo();
        return wi.getSSID();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled setup leaves any pending serial unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 处理返回数据
            switch (requestCode) {
            case 11:
                String nowSSID = getWiFiName();
                // If there is no SSID, or the phone is still on a network whose name contains the
                // fixed marker, the user is told to return to home Wi-Fi and sent to the system
                // Wi-Fi settings. The returned serial is then not stored.
                if (nowSSID == null || nowSSID.contains("huaxiaobai")) {
                    showLongToast(getResources().getString(R.string.returnhomewifi));
                    Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                    break;
                }
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.get("data") != null) {
                        // The extra named data holds the serial. Storing it before cycleBind means
                        // a new loop picks it up, and so does an already running loop, which
                        // rereads the field every round.
                        settingSN = b.getString("data");
                        cycleBind();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 更新软件的提示框。
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is the comparison text prepared by checkVersion.
        builder.setTitle(getResources().getString(R.string.update)).setMessage(updateDesc);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.e("下载apk,更新");
                        // The download starts only on confirm; the cancel button just closes the
                        // dialog.
                        downLoadApk();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns null without touching the network when external storage is not mounted. Otherwise it
     * downloads path into flora.apk at the storage root, replacing any earlier file, and reports
     * progress on pd as it goes.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {

        // 判断手机内存卡是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // The maximum is the declared content length, and progress counts the bytes written so
            // far. A 3000-byte body read as 1024, 1024 and 952 bytes moves the bar to 1024, then
            // 2048, then 3000.
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "flora.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // read returns -1 only at the end of the stream; every chunk is written before the
            // count is advanced.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);

            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }

    /**
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // Horizontal style, so that getFileFromServer can drive a byte-count bar.
        final ProgressDialog pd = new ProgressDialog(getActivity()); // 进度条对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.zhengzaixiazai));
        pd.show();
        // Download and file work run off the main thread, where the platform forbids network
        // access. Outcomes come back only through the handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(addr, pd);
                    sleep(3000);
                    // A downloaded file that fails the package-name and signature match is not
                    // installed; the user gets the download-failed toast, code 23.
                    if (file != null && !isSignedLikeThisApp(file)) {
                        pd.dismiss();
                        Message msg = new Message();
                        msg.what = 23;
                        handler.sendMessage(msg);
                        return;
                    }
                    // installApk launches the installer and then kills this process.
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = 22;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 判断下载的apk与当前应用的包名和签名是否一致
    private boolean isSignedLikeThisApp(File file) throws Exception {
        PackageManager packageManager = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed as a package, or that carries no signatures, is rejected
        // outright.
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo ownInfo = packageManager.getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
        // Both the package name and the whole signature array must match the installed app.
        // Arrays.equals compares element by element, in order, using Signature equality on the
        // encoded certificate bytes.
        return packageName.equals(archiveInfo.packageName)
                && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
    }

    // 获取软件版本号，对应AndroidManifest.xml下android:versionName
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        // Returns the manifest versionName, the same string the server's version entry is compared
        // against.
        return packInfo.versionName;
    }

    /**
     * When atStart is true the up-to-date toast is suppressed; update prompts and failures are
     * shown either way. The response is expected to hold a JSON array of per-platform entries.
     */
    private void checkVersion(final boolean atStart) {
        UserInfoBean myInfo = UserInfoBean.getInstance(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("token", myInfo.getToken());
        OkHttpClientManager.getAsyn("https://www.plant-service.example/service/app/version", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 22;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        if (success) {
                            try {
                                JSONArray jl = new JSONArray(result.getResult());
                                for (int i = 0; i < jl.length(); i++) {
                                    // Only the first entry whose platform is android is used, and
                                    // the loop then breaks. If there is no such entry, nothing is
                                    // shown.
                                    if (jl.getJSONObject(i).getString("platform").equals("android")) {
                                        String version = jl.getJSONObject(i).getString("version");
                                        // The server's link replaces the default addr, so a later
                                        // confirm downloads from it.
                                        addr = jl.getJSONObject(i).getString("addr");
                                        String description = jl.getJSONObject(i).getString(
                                                "description");
                                        String now = getVersionName();
                                        Logger.e("version compare:now:" + now + " service:"
                                                + version);
                                        // Versions are compared as plain strings, so any
                                        // difference triggers the prompt, whether the server's
                                        // version is newer or older. With now 1.2 and a server
                                        // version of 1.2.0, the dialog still appears.
                                        if (!version.equals(now)) {
                                            updateDesc = getResources().getString(
                                                    R.string.dangqian)
                                                    + now
                                                    + getResources().getString(R.string.zuixin)
                                                    + version
                                                    + getResources().getString(
                                                            R.string.gengxinneirong) + description;
                                            // updateDesc was assigned above, before this message
                                            // is sent, because the dialog built on the main thread
                                            // reads it.
                                            Message msg = new Message();
                                            msg.what = 21;
                                            handler.sendMessage(msg);
                                        } else {
                                            // The startup check stays quiet when the app is
                                            // current; a manual check shows the version in the
                                            // toast.
                                            if (!atStart) {
                                                Message msg = new Message();
                                                msg.what = 24;
                                                msg.obj = now;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key, malformed JSON or a failed version lookup all end
                                // here as code 22.
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 22;
                                handler.sendMessage(msg);
                            }

                        } else {
                            // A non-success reply shows the server's error text.
                            showShortToast(result.getErrorDesc());
                        }
                    }
                });
    }

    /**
     * 安装apk　文件
     */
    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI is typed as a package archive, so the platform's installer handles the
        // intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);

        // Ends this app's process as soon as the installer has been launched; the fragment, any
        // running bind loop and the in-memory pending serial end with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
