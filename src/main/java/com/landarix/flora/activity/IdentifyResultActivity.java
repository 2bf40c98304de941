/*
 * Shows a photo, given by file path in the "data" extra, uploads it to the recognition service and
 * fills in the returned name and description. init decodes the file for display and calls
 * submitPicture while a spinner dialog is showing. The callback dismisses the dialog on a reply or
 * an error. The request URL carries the user token and, when LocationUtil returns a location, its
 * latitude and longitude. An upload error shows a toast and closes the screen.
 */
package com.landarix.flora.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.LocationUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyResultActivity extends BaseActivity{
    private ImageView ivPicture;
    private TextView tvName;
    private TextView tvDesc;

    /**
     * The spinner is shown from init until the upload finishes or the activity stops.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        init();

        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify_result);

        initTitleBar();
        // The dialog is created here so that init can set its title and show it.
        initDialog();

        ivPicture = (ImageView)findViewById(R.id.ivPicture);
        tvName = (TextView)findViewById(R.id.tvName);
        tvDesc = (TextView)findViewById(R.id.tvDesc);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_identify);
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        String result = getIntent().getStringExtra("data");

        Logger.e("result" + result);

        pDialog.setTitle("识别中...");
        pDialog.show();
        // decodeFile returns null for a missing or undecodable file, which leaves the image empty;
        // the upload still goes ahead.
        Bitmap bitmap = BitmapFactory.decodeFile(result);
        ivPicture.setImageBitmap(bitmap);

        try {
            submitPicture(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    private void initDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key can cancel the spinner, but a touch outside it cannot.
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void submitPicture(final String p) throws IOException {
        File f = new File(p);
        Logger.e("submit pic");

        // The token and the coordinates go in the query string; the file is passed separately
        // under the key "file".
        String url = "https://www.greenhub.example/service/flora/stu?token=" + UserInfoBean.getInstance(this).getToken();

        Location l = LocationUtil.getLocation(this);
        if (l != null) {
            // Example: a location of 31.2, 121.5 appends &latitude=31.2&longitude=121.5.
            url += "&latitude=" + l.getLatitude() + "&longitude=" + l.getLongitude();
        }

        OkHttpClientManager.postAsyn(url, "file", f, new OkHttpClientManager.ResultCallback<String>(){
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();

                // A FileNotFoundException is reported as a cancelled identification and any other
                // error as a recognition failure; both end the screen.
                if(e instanceof FileNotFoundException){
                    showShortToast("已取消识图操作！");
                }else {
                    showShortToast("识图错误!");
                }
                finish();
                Logger.e("shitu error");
                pDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Logger.e(response);
                HttpResultBean bean = new HttpResultBean(response);
                pDialog.dismiss();
                // On an unsuccessful reply the dialog is closed but the name and description stay
                // empty, and the screen stays open.
                if(bean.isSuccess()){
                    try {
                        JSONObject jObj = new JSONObject(bean.getResult());
                        // optString yields an empty string when a key is absent, so a partial
                        // result still fills what it has.
                        String name = jObj.optString("guessName");
                        String desc = jObj.optString("baikeContent");

                        tvName.setText(name);
                        tvDesc.setText(desc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from staying up after the activity leaves the
        // foreground.
        pDialog.dismiss();
    }
}
