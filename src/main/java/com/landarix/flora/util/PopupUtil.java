/*
 * Builds, but does not show, a dialog with no title pinned to the bottom of the screen, holding
 * the given view at full width and its own height.
 */
package com.landarix.flora.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class PopupUtil {
    /**
     * A dialog showing the view across the bottom of the screen.
     */
    public static Dialog makePopup(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, hence this
        // order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
