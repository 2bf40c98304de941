package org.lasque.tusdk.core.utils.hardware;

import android.graphics.PointF;
import android.hardware.Camera;

import org.lasque.tusdk.core.struct.TuSdkSize;

/**
 * 相机处理接口
 *
 */
public interface TuSdkVideoCameraInterface
{
    /**
     * 释放资源
     */
    public void release();

    /**
     * Starting and resuming capture are separate calls; getState reports which CameraState the
     * camera is in.
     */
    public void startCameraCapture();
    public void resumeCameraCapture();

    /**
     * 当前相机状态
     * @return
     */
    public CameraState getState();

    /**
     * 是否存在前置摄像头
     * @return
     */
    public boolean isFrontFacingCameraPresent();

    /**
     * 是否禁用聚焦响铃
     * @param val
     */
    public void setDisableFocusBeep(boolean val);

    /**
     * 是否关闭自动循环对焦
     * @param val
     */
    public void setDisableContinueFoucs(boolean val);

    /**
     * 是否禁用前置摄像头左右镜像
     * @param val
     */
    public void setDisableMirrorFrontFacing(boolean val);

    /**
     * 是否启用滤镜配置选项
     * @param val
     */
    public void setEnableFilterConfig(boolean val);

    /**
     * A filter is picked by its string code; setEnableFilterConfig turns the filter configuration
     * options on or off separately.
     */
    public void switchFilter(String code);

    /**
     * 返回输出图片数据
     * @param method
     */
    public void setOutputImageData(boolean method);

    /**
     * 是否启用长按连拍
     * @param val
     */
    public void setEnableLongTouchCapture(boolean val);

    /**
     * 设置焦点触摸视图ID
     * @param viewId
     */
    public void setFocusTouchView(int viewId);

    /**
     * 设置聚焦视图
     * @param view
     */
    public void setFocusTouchView(TuSdkVideoCameraExtendViewInterface view);

    /**
     * The region view has its own colour, set apart from the ratio calls below.
     */
    public void setRegionViewColor(int color);

    /**
     * setRegionRatio and changeRegionRatio both take the ratio as a float.
     */
    public void setRegionRatio(float ratio);

    /**
     * This scale applies only to the preview effect; the output size is set separately through
     * setOutputSize.
     */
    public void setPreviewEffectScale(float scale);

    public void changeRegionRatio(float ratio);

    /**
     * 设置输出尺寸
     * @param size
     */
    public void setOutputSize(TuSdkSize size);

    /**
     * 是否禁用声音
     * @param val
     */
    public void setDisableCaptureSound(boolean val);

    /**
     * 自定义声音文件
     * @param resId
     */
    public void setCaptureSoundRawId(int resId);

    /**
     * 闪光灯模式
     * @param mode
     */
    public void setFlashMode(String mode);

    /**
     * 是否支持_自动对焦
     * @return
     */
    public boolean canSupportAutoFocus();

    /**
     * 是否支持闪光灯
     * @return
     */
    public boolean canSupportFlash();

    /**
     * 获取相机拍摄照片数据并回调
     */
    public void captureImage();

    /**
     * cb is the platform Camera.AutoFocusCallback, which is told whether focusing succeeded.
     */
    public void autoFocus(String name, PointF pointF, Camera.AutoFocusCallback cb);

    /**
     * 旋转相机方向
     */
    public void rotateCamera();

    /**
     * 相机状态
     *
     */
    public enum CameraState
    {
        /** 未定义 */
        StateUnknow,
        /** 正在启动 */
        StateStarting,
        /** 已经启动 */
        StateStarted,
        /** 正在捕捉图片 */
        StateCapturing,
        /** 已经捕捉图片 */
        StateCaptured
    }

    /**
     * 拍摄后是否自动释放相机资源
     *
     * @param autoReleaseAfterCaptured
     */
    public void setAutoReleaseAfterCaptured(boolean autoReleaseAfterCaptured);

    /**
     * 设置是否每次进入保持统一参数
     *
     * @param use
     */
    public void setUnifiedParameters(boolean use);
}
