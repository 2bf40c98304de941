/*
 * Gives screens a shared title bar and a few helpers. A subclass calls initTitleBar after
 * setContentView so the three title views are found, then initEvent wires click listeners to
 * whichever of them exist. The inherited onClick closes the screen when the left one is tapped.
 * The startActivity overloads build an explicit intent to the given class and attach the bundle
 * only when one is passed.
 */
package com.landarix.flora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landarix.flora.R;

/**
 * Base of every screen: the shared title bar (tvLeft, tvTitle, tvRight), screen starts and
 * toasts. The left title button closes the screen unless a subclass handles it.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected TextView tvTitle;
    protected TextView tvLeft;
    protected TextView tvRight;

    protected abstract void initView();

    protected abstract void init();

    protected void initEvent() {
        // A layout without a left or right title view leaves that field null, so each listener is
        // set only when its view was found.
        if (tvLeft != null) {
            tvLeft.setOnClickListener(this);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(this);
        }
    }

    protected void initTitleBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLeft) {
            finish();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
