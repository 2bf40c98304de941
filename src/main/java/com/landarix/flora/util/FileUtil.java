package com.landarix.flora.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * The image loader's disk cache folder, inside the app's cache.
     */
    public static File getCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /**
     * Where photos are written: a folder on external storage when it is mounted, else the app's
     * own files folder.
     */
    public static String getStoragePathIfMounted(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), "huaxiaobai").getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
