/*
 * Displays a bundled HTML page from the app's assets in a WebView under a title bar with a back
 * label. onCreate sets up the view, the content and the events in the same order as the other
 * screens.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.landarix.flora.R;

public class ProtocolActivity extends BaseActivity {
    private WebView protocolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        init();

        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_protocol);
        initTitleBar();

        protocolView = (WebView) findViewById(R.id.protocolView);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tvTitle.setText(R.string.title_protocol);
        tvLeft.setText(R.string.button_back);
    }

    @Override
    protected void init() {
        // The page is read from protocol.html in the app's asset folder; nothing else is loaded
        // into this WebView.
        protocolView.loadUrl(" file:///android_asset/protocol.html ");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
