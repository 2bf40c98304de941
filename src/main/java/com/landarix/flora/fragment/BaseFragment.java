/*
 * Gives fragments what BaseActivity gives screens, with views looked up in rootView. A subclass
 * sets rootView from its inflated layout before calling initTitleBar, then initEvent wires
 * whichever title views exist to the subclass's own onClick; unlike BaseActivity, there is no
 * default that closes anything. Intents are built from the host activity.
 */
package com.landarix.flora.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landarix.flora.R;

/**
 * Base of every fragment: the title bar found in rootView, screen starts whose results come back
 * to this fragment, and toasts.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected TextView tvTitle;
    protected TextView tvLeft;
    protected TextView tvRight;

    protected abstract void initView();

    protected abstract void init();

    protected void initEvent() {
        if (tvLeft != null) {
            tvLeft.setOnClickListener(this);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(this);
        }
    }

    /**
     * rootView must be set before this runs, since every lookup goes through it.
     */
    protected void initTitleBar() {
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvLeft = (TextView) rootView.findViewById(R.id.tvLeft);
        tvRight = (TextView) rootView.findViewById(R.id.tvRight);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * This is the fragment's own startActivityForResult, so the result comes back to this
     * fragment's onActivityResult rather than only to the activity.
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showShortToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
