/*
 * Shows the camera capture screen or the album picker, chosen by the integer "type" extra read
 * once in onCreate. The camera path builds a capture option that saves shots to the album, makes
 * this activity the capture delegate and presents the capture fragment modally through a helper
 * component. Each callback only logs what it receives; only the synchronous capture callback also
 * dismisses the capture screen.
 */
package com.landarix.flora.activity;

import android.os.Bundle;

import com.orhanobut.logger.Logger;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;
import org.lasque.tusdk.impl.components.TuAlbumComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 照相或者选择相册的activity
 */
public class PictureActivity extends TuFragmentActivity implements TuCameraFragment.TuCameraFragmentDelegate {

    /**
     * Assigned only on the camera path, so it stays null when the album is opened.
     */
    private TuSdkHelperComponent componentHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // A missing extra reads as 0 and opens the camera; any other value, such as 1 or -1, opens
        // the album.
        int type = getIntent().getIntExtra("type",0);
        Logger.d("type:"+type);
        if(type ==0){
            takePhoto();
        }else {
            openAlbum();
        }
    }

    // 判断设备是否存在摄像头
    private void takePhoto(){
        // Continues only when this check returns false; otherwise nothing is presented.
        if(!CameraHelper.showAlertIfNotSupportCamera(this)){
            Logger.d("takePhoto");

            TuCameraOption option = new TuCameraOption();
            // 将拍摄的照片保存到相册
            option.setSaveToAlbum(true);
            // 拍摄Fragment
            TuCameraFragment fragment = option.fragment();
            // 拍摄结果委托
            fragment.setDelegate(this);

            componentHelper = new TuSdkHelperComponent(this);
            componentHelper.presentModalNavigationActivity(fragment, true);
        }
    }

    private void openAlbum(){
        Logger.d("openAlbum");
        // The delegate only logs completion, so the picked result is never used here.
        TuAlbumComponent comp = TuSdkGeeV1.albumCommponent(this, new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {
                Logger.d("onComponentFinished");
            }
        });

        // 组件执行完毕后不自动关闭组件
        comp.setAutoDismissWhenCompleted(false)
                .showComponent();
    }


    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // Hides the progress overlay before dismissing the capture screen with its animation.
        tuCameraFragment.hubDismissRightNow();
        tuCameraFragment.dismissActivityWithAnim();
        Logger.d(tuSdkResult.imageSqlInfo.toString());

    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // Logs the same image info as the synchronous callback and returns false.
        Logger.d(tuSdkResult.imageSqlInfo.toString());

        return false;
    }


    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {
        Logger.d(error.toString());
    }
}
