/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuAlbumComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {
    public static TuAlbumComponent albumCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuAlbumComponent(activity, delegate);
    }
}
