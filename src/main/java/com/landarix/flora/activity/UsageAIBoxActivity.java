/*
 * Shows a vertical strip of the images listed in the box_usage_item_image array resource, each
 * stretched to the screen width with its height scaled to keep the picture's aspect ratio.
 * onCreate runs initView, which sets the layout and finds the container, then init, which decodes
 * each image to read its size and appends an ImageView; this screen has no click handling.
 */
package com.landarix.flora.activity;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landarix.flora.R;

public class UsageAIBoxActivity extends BaseActivity {
    private int[] mImageArray;
    private LinearLayout usageAIBoxView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_usage_aibox);
        usageAIBoxView = (LinearLayout) findViewById(R.id.usageViewAIBox);

    }

    @Override
    protected void init() {
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        TypedArray typedArray = getResources().obtainTypedArray(R.array.box_usage_item_image);
        int len = typedArray.length();
        mImageArray = new int[len];
        for (int i=0; i<len; i++) {
            mImageArray[i] = typedArray.getResourceId(i, 0);
            // 图片长框按比例可伸缩
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mImageArray[i]);
            // Multiplying before dividing keeps precision in integer math: a 750x1500 image on a
            // 1080-pixel-wide screen gives 1500*1080/750 = 2160 pixels high.
            int height = bitmap.getHeight()*screenWidth/bitmap.getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);

            ImageView ivUsage = new ImageView(this);
            ivUsage.setLayoutParams(params);
            ivUsage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivUsage.setBackgroundResource(mImageArray[i]);
            usageAIBoxView.addView(ivUsage);
        }
        // Releases the TypedArray once all resource ids are read; it must not be used after this.
        typedArray.recycle();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }
}
