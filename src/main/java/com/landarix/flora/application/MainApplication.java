/*
 * Sets up process-wide services when the app starts: tagged logging, a shared image loader with
 * memory and disk caches, and the JPush push SDK in debug mode.
 */
package com.landarix.flora.application;

import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.landarix.flora.R;
import com.landarix.flora.util.FileUtil;

import java.io.IOException;

/**
 * 主程序入口
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
        initImageLoader();
        initJpush();
    }

    private void initLogger() {
        // Tags logs with the app name, prints 5 stack-trace lines per entry and keeps every level.
        Logger.init(getString(R.string.app_name)).setMethodCount(5).setLogLevel(LogLevel.FULL);
    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        int threadPoolSize = 5;
        // 50 × 1024 × 1024 = 52,428,800 bytes; the same limit is also passed to the configuration
        // builder.
        int diskCacheSize = 50 * 1024 * 1024; //50 MB
        // 16 MB of decoded bitmaps; this cache type evicts the largest bitmaps first when full.
        int largestLimitedMemoryCache = 16 * 1024 * 1024;
        // The disk cache keeps to diskCacheSize; only a cache folder that cannot be opened falls
        // back to an unbounded one.
        DiskCache diskCache;
        try {
            diskCache = new LruDiskCache(FileUtil.getCacheDirectory(this), new HashCodeFileNameGenerator(), diskCacheSize);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(FileUtil.getCacheDirectory(this));
        }

        // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha. The fade lasts 0 ms, and
        // images are scaled exactly to the target size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(0))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LargestLimitedMemoryCache(largestLimitedMemoryCache))
                .threadPoolSize(threadPoolSize)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(diskCacheSize)
                .diskCache(diskCache)
                .build();

        // ImageLoader ignores init once it is already set up, so an earlier instance is destroyed
        // first and this configuration takes effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(defaultConfig);
    }

    /**
     * 初始化极光推送服务
     */
    private void initJpush() {
        // Turns on the push SDK's debug logging before it starts.
        JPushInterface.setDebugMode(true);

        JPushInterface.init(this);
    }
}
