/*
 * Hosts three fragments in one container and switches them with the three bottom tabs. init builds
 * the fragments and shows the first one, and each tab tap calls showTab with that tab's index. A
 * fragment is added once and after that only hidden and shown, so each keeps its views and state
 * across switches.
 */
package com.landarix.flora.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.landarix.flora.R;
import com.landarix.flora.fragment.FloraFragment;
import com.landarix.flora.fragment.MPDataChartFragment;
import com.landarix.flora.fragment.SettingFragment;

/**
 * The main screen: monitoring, history and settings, switched by the bottom bar.
 */
public class MainActivity extends BaseActivity {
    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.tabFlora),
                (TextView) findViewById(R.id.tabData), (TextView) findViewById(R.id.tabSetting)};
    }

    @Override
    protected void init() {
        fragments = new Fragment[]{new FloraFragment(), new MPDataChartFragment(), new SettingFragment()};
        showTab(0);
    }

    @Override
    protected void initEvent() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs and fragments share indices, so the position of the tapped view in tabs picks the
        // fragment.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // A repeat tap on the shown tab returns before any transaction, so no empty commit is
        // made.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.mainContainer, fragments[index]);
        }
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.parseColor("#2E7D32") : Color.DKGRAY);
        }
        current = index;
    }
}
