/*
 * Part of the plain stand-in for the TuSDK camera and album SDK (org.lasque.tusdk), which no
 * registry serves. A camera is a device and is not rebuilt: these classes let PictureActivity run.
 */
package org.lasque.tusdk.impl.activity;

import android.support.v4.app.FragmentActivity;

public class TuFragmentActivity extends FragmentActivity {
}
