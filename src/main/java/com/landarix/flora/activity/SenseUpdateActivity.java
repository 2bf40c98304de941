/*
 * Edits one sensor record passed in through the Intent: it shows the sensor's name, plant name, SN
 * and watering value, lets the user pick another plant from FloraSelectActivity, and lets them
 * take or pick a photo that is cropped to a square. The photo flow runs through onActivityResult:
 * a camera shot (code 1) or an album pick (code 2) leads to startPhotoZoom, whose crop (code 3)
 * writes the file named by imagePath. Saving posts the changed fields with updateSense, uploads
 * any cropped photo with submitPicture, and closes the screen without waiting for either reply.
 * senseDataBean is the shared state that plant selection and server replies change.
 */
package com.landarix.flora.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.landarix.flora.R;
import com.landarix.flora.bean.FloraBean;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.FileUtil;
import com.landarix.flora.util.LocationUtil;
import com.landarix.flora.util.PopupUtil;
import com.landarix.flora.util.SenseDataUtil;
import com.landarix.flora.util.http.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SenseUpdateActivity extends BaseActivity {

    // 拍照回传码
    private static final int TAKE_PHOTO = 1;
    /**
     * Request code for the album picker; onActivityResult passes the picked image's URI to
     * startPhotoZoom.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 2;

    /**
     * Permission request codes that tell onRequestPermissionsResult whether to retry openCamera or
     * openAlbum once storage access is granted.
     */
    private static final int REQUEST_STORAGE_FOR_CAMERA = 6;
    private static final int REQUEST_STORAGE_FOR_ALBUM = 7;

    private TextView senseName;// 传感器名字
    private TextView latinName;
    private TextView snName;
    private TextView w_intervaltx;
    private ImageButton senseImgBtn;
    private Button choseFloraBtn;

    private File output;// 调用照相机返回图片文件
    /**
     * File URI of output, handed to the camera as EXTRA_OUTPUT and reused as the crop source when
     * the camera returns RESULT_OK.
     */
    private Uri imageUri;

    /**
     * Kept in a field so ButtonClick can dismiss the photo-source popup before it acts.
     */
    protected Dialog dialog;

    /**
     * Set by startPhotoZoom before the crop starts, and cleared when the crop is cancelled or
     * cannot launch, or after upload; a non-null value on save means a photo will be sent.
     */
    private String imagePath;// 裁剪完图片路径

    /**
     * Sensor record read in init; plant selection and successful server replies change its fields,
     * and save reads its plant id and name.
     */
    private SenseDataBean senseDataBean;
    private Integer senseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sense_update);
        initTitleBar();
        senseName = (TextView) findViewById(R.id.sense_name);
        latinName = (TextView) findViewById(R.id.latin_name);
        snName = (TextView) findViewById(R.id.update_sn);
        w_intervaltx = (TextView) findViewById(R.id.w_interval);
        senseImgBtn = (ImageButton) findViewById(R.id.flora_img_btn);
        choseFloraBtn = (Button) findViewById(R.id.chose_flora_btn);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(getResources().getString(R.string.bianjizhiwu));
        tvLeft.setText(R.string.button_back);
        tvRight.setText(R.string.button_baocun);
    }

    @Override
    protected void init() {
        // Requires the launching Intent to carry a SenseDataBean under the "senseData" extra; if
        // the Intent has no extras, getExtras() returns null and this line throws.
        senseDataBean = (SenseDataBean) getIntent().getExtras().get("senseData");
        senseId = senseDataBean.getSenseId();
        latinName.setText(senseDataBean.getFloraName());
        senseName.setText(senseDataBean.getName());
        // The SN is shown only as hint text, so it is not part of getText() and save never reads
        // it.
        snName.setHint(getResources().getString(R.string.snnumber)
                + senseDataBean.getSn());
        // A null watering value leaves the field blank, which save then treats as no change.
        if (senseDataBean.getwWetness() != null) {
            w_intervaltx.setText(String.valueOf(senseDataBean.getwWetness()));
        }
        // Loads the current photo URL into the image button through the shared ImageLoader
        // instance.
        ImageLoader.getInstance().displayImage(senseDataBean.getPhoto(),
                senseImgBtn);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        senseImgBtn.setOnClickListener(this);
        choseFloraBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chose_flora_btn:
                // Request code 11 is matched in onActivityResult, where the chosen FloraBean
                // updates the bean and the plant label.
                startActivityForResult(FloraSelectActivity.class, null, 11);
                break;
            case R.id.flora_img_btn:
                popup(SenseUpdateActivity.this);
                break;
            case R.id.tvLeft:
                finish();
                break;
            case R.id.tvRight:
                Toast.makeText(getApplicationContext(), "更新传感器信息",
                        Toast.LENGTH_LONG).show();
                // A blank or whitespace-only field yields null, so wWetness is omitted; otherwise
                // the text is sent untrimmed, so " 5 " goes out as " 5 ".
                String wInterval = null;
                if (w_intervaltx.getText() != null && !w_intervaltx.getText().toString().trim().equals("")) {
                    wInterval = w_intervaltx.getText().toString();
                }
                if (senseDataBean == null) {
                    updateSense(senseId, senseName.getText().toString(), null, null, null, null, null);
                } else {
                    // Longitude and latitude are passed as null, so updateSense falls back to the
                    // device location.
                    updateSense(senseId, senseName.getText().toString(), senseDataBean.getFloraId(),
                            senseDataBean.getFloraName(), null, null, wInterval);
                }
                senseImgBtn.setDrawingCacheEnabled(true);
                // imagePath is set as soon as a crop is launched, and cleared when the crop is
                // cancelled or cannot start. It is cleared here so the same file is not uploaded
                // twice.
                if (imagePath != null) {
                    try {
                        submitPicture(imagePath);
                        imagePath = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Closes right away; both requests run asynchronously, and their toasts go through
                // the application context, so they can appear after this screen is gone.
                finish();
                break;
            default:
                break;
        }
    }

    // 删除私有传感器
    public void deleteSelfSensor() {
        // Sends a GET with the user's token and a null deviceid to the current-data endpoint; a
        // successful reply only logs the sensor id, and errors are ignored.
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        params.put("deviceid", null);
        OkHttpClientManager.getAsyn(
                "https://api.sensehub.example/service/data/current", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        if (success) {
                            Logger.e("delete sensor succeed." + senseId);
                        }
                    }
                });
    }

    // 更新传感器名称，可以传其他参数
    public void updateSense(Integer senseid, String name, Integer floraId,
            String floraName, Double longitude, Double latitude, String wInterval) {
        // Sends token and senseid as query parameters and the changed fields as a JSON body; only
        // non-null arguments become keys, so null means leave unchanged. A null senseid is sent as
        // the text "null".
        UserInfoBean myInfo = UserInfoBean.getInstance(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", myInfo.getToken());
        params.put("senseid", String.valueOf(senseid));
        Map<String, String> body = new HashMap<String, String>();
        if (name != null)
            body.put("name", name);

        // floraName is sent only together with floraId.
        if (floraId != null) {
            body.put("floraId", String.valueOf(floraId));
            if (floraName != null) {
                body.put("floraName", floraName);
            }
        }

        if (wInterval != null) {
            body.put("wWetness", wInterval);
        }
        // location
        Location l = LocationUtil.getLocation(this);
        // Explicit coordinates win only when both are given; with one missing, e.g. longitude
        // 116.4 and latitude null, the device location is used, and if that is null too no
        // position is sent.
        if (longitude != null && latitude != null) {
            body.put("longitude", String.valueOf(longitude));
            body.put("latitude", String.valueOf(latitude));
        } else if (l != null) {
            body.put("longitude", String.valueOf(l.getLongitude()));
            body.put("latitude", String.valueOf(l.getLatitude()));
        }
        // The map holds only strings, so every value goes out as a JSON string, e.g. floraId 7
        // becomes "7".
        JSONObject jo = new JSONObject(body);
        Logger.e(jo.toString());
        OkHttpClientManager.postAsyn(
                "https://api.sensehub.example/service/sense/update", params,
                jo.toString(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(), "更新传感器信息失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        if (success) {
                            // A success reply with a null result shows no toast at all.
                            if (result.getResult() != null) {
                                try {
                                    JSONObject obj = new JSONObject(result.getResult());
                                    SenseDataBean sdb1 = SenseDataUtil.convertJsonObject2DataBean(obj);
                                    // Adopts the server's photo URL only when both URLs exist and
                                    // differ.
                                    if (sdb1.getPhoto() != null
                                            && senseDataBean.getPhoto() != null
                                            && !senseDataBean.getPhoto().equals(sdb1.getPhoto())) {
                                        senseDataBean.setPhoto(sdb1.getPhoto());
                                    }
                                } catch (Exception e) {
                                    Logger.e("update sense error");
                                }
                                // This toast sits outside the try, so it is shown even when the
                                // result could not be parsed.
                                Toast.makeText(getApplicationContext(),
                                        "成功更新传感器信息", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "更新传感器信息失败",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    // 上传植物图片
    private void submitPicture(String imagePath) throws IOException {
        // Posts the cropped file under the name "file", with the token and sense id in the URL
        // query; the call returns at once, and the reply is handled in the callback.
        File file = new File(imagePath);
        OkHttpClientManager.postAsyn("https://api.sensehub.example"
                        + "/service/sense/photo?token="
                        + UserInfoBean.getInstance(SenseUpdateActivity.this)
                        .getToken() + "&senseid="
                        + senseDataBean.getSenseId(), "file", file,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(), "更新植物图片失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.e(response);
                        HttpResultBean result = new HttpResultBean(response);
                        boolean success = result.isSuccess();
                        if (success) {
                            if (result.getResult() != null) {
                                try {
                                    JSONObject obj = new JSONObject(result.getResult());
                                    SenseDataBean sdb1 = SenseDataUtil.convertJsonObject2DataBean(obj);
                                    if (sdb1.getPhoto() != null
                                            && senseDataBean.getPhoto() != null
                                            && !senseDataBean.getPhoto().equals(sdb1.getPhoto())) {
                                        senseDataBean.setPhoto(sdb1.getPhoto());
                                    }
                                    // Unlike in updateSense, this success toast is inside the try,
                                    // so a reply that fails to parse shows no toast.
                                    Toast.makeText(getApplicationContext(),
                                            "成功更新植物图片", Toast.LENGTH_LONG)
                                            .show();
                                } catch (Exception e) {
                                    Logger.e("update photo error");
                                }

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "更新植物图片失败",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("act resukt:" + requestCode + "::" + resultCode);
        // Album (2), plant choice (11), crop (3) and unknown codes return from inside the switch;
        // only the camera code (1) breaks out to reach the crop step below.
        switch (requestCode) {
            // 如果是直接从相册获取
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // Crops the picked image's URI; a null Intent or a crop that cannot launch
                        // lands in the catch.
                        startPhotoZoom(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("tag", e.getMessage());
                        // No crop ran, so there is no cropped photo to upload.
                        imagePath = null;
                        Toast.makeText(SenseUpdateActivity.this, "程序崩溃",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i("tag", "失败:" + requestCode);
                }
                return;
            // 如果是调用相机拍照时，在下方裁剪
            case TAKE_PHOTO:
                break;
            // 如果是直接从Flora选择取得花信息
            case 11:
                // There is no resultCode check: a null Intent, or one without a "data" extra,
                // leaves the plant unchanged.
                if (null != data) {
                    Bundle b = data.getExtras();
                    if (b != null && b.get("data") != null) {
                        try {
                            FloraBean fb = (FloraBean) b.get("data");
                            // Integer.valueOf parses the id; a non-numeric id throws here and is
                            // caught, before any field or the label changes.
                            senseDataBean.setFloraId(Integer.valueOf(fb.getId()));
                            senseDataBean.setFloraName(fb.getName());
                            // Only local state changes here; the server learns the new plant when
                            // save calls updateSense.
                            latinName.setText(fb.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            case 3:
                // Shows the cropped file written to imagePath by startPhotoZoom. A cancelled crop
                // leaves no photo to upload.
                if (resultCode == RESULT_OK)
                    senseImgBtn.setImageURI(Uri.parse(imagePath));
                else
                    imagePath = null;
                return;
            default:
                return;
        }
        // 裁剪
        if (resultCode == RESULT_OK) {
            try {
                startPhotoZoom(imageUri);
            } catch (Exception e) {
                imagePath = null;
                Toast.makeText(this, "程序崩溃", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i("tag", "拍照失败" + requestCode);
        }
    }

    /**
     * On API 23 and later, asks for CAMERA and returns before building the dialog when it is not
     * granted. Otherwise inflates the three-button popup, wires all buttons to one ButtonClick,
     * and keeps the dialog in the field so the listener can dismiss it.
     */
    protected void popup(Context context) {
        //判断是否已经赋予权限
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(SenseUpdateActivity.this, Manifest.permission.CAMERA);
            //判断拥有权限的状态

            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SenseUpdateActivity.this, new String[]{Manifest.permission.CAMERA}, 222);
                return;
            }
        }
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_popup_button, null, false);
        View vPhoto = view.findViewById(R.id.btnPhoto);
        View vCapture = view.findViewById(R.id.btnCapture);
        View vBtnCanel = view.findViewById(R.id.btnCanel);
        ButtonClick listener = new ButtonClick(SenseUpdateActivity.this);
        vPhoto.setOnClickListener(listener);
        vCapture.setOnClickListener(listener);
        vBtnCanel.setOnClickListener(listener);
        dialog = PopupUtil.makePopup(context, view);
        dialog.show();
    }

    /**
     * 监听事件类
     */
    class ButtonClick implements View.OnClickListener {
        private Activity activity;

        public ButtonClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Every button, Cancel included, dismisses the popup; btnCapture then opens the album,
            // and btnPhoto opens the camera.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (v.getId() == R.id.btnCapture) {
                openAlbum();
            }
            if (v.getId() == R.id.btnPhoto) {
                openCamera();
            }
        }
    }

    /**
     * Creates an empty JPEG named by the current time in milliseconds in a folder on external
     * storage, so each capture gets a new file, and asks the camera app to write the photo there;
     * imageUri keeps its URI for the crop step.
     */
    void openCamera()  {
        // Without storage permission, this requests it first; onRequestPermissionsResult
        // then calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_FOR_CAMERA);
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), "huaxiaobai");
            if (!file.exists()) {
                file.mkdir();
            }
            output = new File(file, System.currentTimeMillis() + ".jpg");
            try {
                if (output.exists()) {
                    output.delete();
                }
                // Failures while creating the file are only printed; the camera is still launched
                // with this URI.
                output.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageUri = Uri.fromFile(output);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }


    /**
     * Opens a picker for any image type; the chosen URI comes back under REQUEST_CODE_PICK_IMAGE.
     */
    void openAlbum() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult retries openAlbum once granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_FOR_ALBUM);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_FOR_CAMERA) {
            // An empty grantResults, as when the request dialog is dismissed, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
                openCamera();
            } else {//拒绝授权
                Toast.makeText(this, "没有拍照权限", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_STORAGE_FOR_ALBUM) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
                openAlbum();
            } else {//拒绝授权
                Toast.makeText(this, "没有图库权限", Toast.LENGTH_SHORT).show();
            }
        }
        // Every request code, including ones not handled above, is still passed on to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Launches the system crop action for a 1:1 crop scaled to a 256x256 JPEG. With return-data
     * false, the result is written to the file given as EXTRA_OUTPUT instead of being returned in
     * the Intent, and imagePath names that file before the crop starts so that request code 3 can
     * display it.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // A timestamped name under the path from FileUtil gives each crop a new file.
        imagePath = FileUtil.getStoragePathIfMounted(SenseUpdateActivity.this) + "/"
                + System.currentTimeMillis() + ".JPEG";
        File fileDir = new File(FileUtil.getStoragePathIfMounted(SenseUpdateActivity.this));
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final File cropFile = new File(imagePath);
        // Removes any file with the same name so the crop writes fresh output.
        if (cropFile.exists()) {
            cropFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, 3);
    }
}
