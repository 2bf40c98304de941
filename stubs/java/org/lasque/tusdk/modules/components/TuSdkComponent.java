/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment fragment);
    }

    protected final Activity activity;
    protected final TuSdkComponentDelegate delegate;
    protected boolean autoDismissWhenCompleted = true;

    protected TuSdkComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public abstract void showComponent();
}
