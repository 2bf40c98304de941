/*
 * Shows a toast with the given text and duration, centered on screen instead of at the default
 * position.
 */
package com.landarix.flora.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class HintUtil {
    public static void toast(Context context,String c,int len){
            Toast t = Toast.makeText(context,c, len);
        t.setGravity(Gravity.CENTER,0,0);
        t.show();
    }
}
