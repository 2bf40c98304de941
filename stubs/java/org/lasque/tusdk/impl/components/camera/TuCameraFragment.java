/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {
    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private final boolean saveToAlbum;
    private TuCameraFragmentDelegate delegate;

    public TuCameraFragment() {
        this(false);
    }

    TuCameraFragment(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }
}
