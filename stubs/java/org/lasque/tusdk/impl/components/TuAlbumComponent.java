/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.content.Intent;

import org.lasque.tusdk.modules.components.TuSdkComponent;

/** Opens the system picture picker in place of the SDK's own album screens. */
public class TuAlbumComponent extends TuSdkComponent {
    public TuAlbumComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    public TuAlbumComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismissWhenCompleted = autoDismiss;
        return this;
    }

    @Override
    public void showComponent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivity(intent);
    }
}
