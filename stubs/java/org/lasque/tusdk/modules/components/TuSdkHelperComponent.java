/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk.modules.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Shows a component's fragment over the calling screen's content. */
public class TuSdkHelperComponent {
    private final FragmentActivity activity;

    public TuSdkHelperComponent(FragmentActivity activity) {
        this.activity = activity;
    }

    public void presentModalNavigationActivity(Fragment fragment, boolean animated) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "tusdk_camera").commit();
    }
}
