/*
 * Shows one sensor reading passed in the intent as the senseData extra, putting each value on a
 * seek bar and on a text label with its unit. The filling happens in a Handler that init triggers
 * with an empty message, after initView has bound every view. Devices whose serial starts with AD
 * and that report four semicolon-separated moisture values also get three extra soil moisture
 * bars: the ad1 block is shown and the ab_ac block is hidden. The back button finishes the
 * activity.
 */
package com.landarix.flora.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landarix.flora.R;
import com.landarix.flora.bean.SenseDataBean;

public class DataDetailActivity extends BaseActivity {
    private TextView allwetText;
    private TextView tempText;
    private TextView dwText;
    private TextView swText,swText2,swText3,swText4;
    private TextView lightText;
    private TextView healthText;
    private TextView eleText;
    private SeekBar temperatureBar;
    private SeekBar dwetnessBar;
    private SeekBar swetnessBar,swetnessBar2,swetnessBar3,swetnessBar4;
    private SeekBar lightBar;
    private SeekBar healthBar;
    private SeekBar eleBar;
    private ImageButton bacBtn;
    private SeekBar waterBar;
    private TextView waterText;
    /**
     * Replaced from the intent extra each time the handler runs.
     */
    private SenseDataBean senseDataBean;
    private View data_detail_allwetness_layout;
    private View data_detail_valume_layout;
    private View data_detail_ele_layout;
    private View data_detail_wetness2_layout;
    private View data_detail_wetness3_layout;
    private View data_detail_wetness4_layout;

    private View data_detail_ad1_layout;
    private View data_detail_ad2_layout;
    private View data_detail_ad3_layout;

    private View data_detail_ab_ac_layout;

    /**
     * Overrides dispatchMessage, so the update runs for any message it receives, whatever its what
     * code, before normal dispatch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = getIntent().getExtras();
            // Without the extra nothing is filled, and the views keep their layout defaults.
            if (bundle != null && bundle.get("senseData") != null) {

                senseDataBean = (SenseDataBean) bundle.get("senseData");
                // The max is raised to 800 before the progress is set, because SeekBar clamps
                // progress to its current max, which by default is 100.
                waterBar.setMax(800);
                // intValue drops any fraction, so the bars show whole units while the labels below
                // print the full value.
                waterBar.setProgress(senseDataBean.getWater().intValue());
                eleBar.setProgress(senseDataBean.getEle().intValue());

                temperatureBar.setProgress(senseDataBean.getTemp().intValue());
                dwetnessBar.setProgress(senseDataBean.getDwetness().intValue());
                swetnessBar.setProgress(senseDataBean.getSwetness().intValue());

                // All three conditions must hold: a serial, an AD prefix and a moisture string.
                // The null checks come first, so startsWith and split never see null.
                if (senseDataBean.getSn()!=null&&senseDataBean.getSn().startsWith("AD")&& senseDataBean.getAllwetness()!=null){
                    String[] alls = senseDataBean.getAllwetness().split(";");
                    // Only exactly four entries switch the layout; entry 0 is not used here, and
                    // entries 1 to 3 feed the extra bars.
                    if (alls.length==4){
                        data_detail_ad1_layout.setVisibility(View.VISIBLE);
                        data_detail_ab_ac_layout.setVisibility(View.GONE);
                        int pro2 = Integer.valueOf(alls[1]);
                        int pro3 = Integer.valueOf(alls[2]);
                        int pro4 = Integer.valueOf(alls[3]);

                        // 255 is treated as no reading: its bar goes to 0 and its label shows --.
                        // For example, "30;255;12;40" gives bars 0, 12, 40 and labels --, 12, 40.
                        if (pro2==255){ pro2=0;}
                        if (pro3==255){ pro3=0;}
                        if (pro4==255){ pro4=0;}

                        swetnessBar2.setProgress(pro2);
                        swetnessBar3.setProgress(pro3);
                        swetnessBar4.setProgress(pro4);

                        // Parsing and printing again normalises the text, so "007" becomes "7",
                        // before every 255 in it becomes --.
                        swText2.setText(String.valueOf(Integer.valueOf(alls[1])).replaceAll("255","--"));
                        swText3.setText(String.valueOf(Integer.valueOf(alls[2])).replaceAll("255","--"));
                        swText4.setText(String.valueOf(Integer.valueOf(alls[3])).replaceAll("255","--"));
                    }
                }

                lightBar.setProgress(senseDataBean.getLight().intValue());
                healthBar.setProgress(senseDataBean.getHealth().intValue());

                waterText.setText(senseDataBean.getWater() + "");
                eleText.setText(senseDataBean.getEle() + "%");
                tempText.setText(senseDataBean.getTemp() + "℃");
                dwText.setText(senseDataBean.getDwetness() + "RH");
                swText.setText(String.valueOf(senseDataBean.getSwetness()));
                lightText.setText(String.valueOf(senseDataBean.getLight()));
                healthText.setText(senseDataBean.getHealth() + "%");
                // The full moisture line shows for any device that sends the string. Semicolons
                // become bars, so "30;255;12;40" reads 30|--|12|40.
                if (senseDataBean.getAllwetness()!=null){
                    data_detail_allwetness_layout.setVisibility(View.VISIBLE);
                    allwetText.setText(senseDataBean.getAllwetness().replaceAll(";","|").replaceAll("255","--"));
                }
            }
            // Normal dispatch still follows, and this Handler defines no handleMessage of its own.
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
        initEvent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_data_detail);
        bacBtn = (ImageButton) findViewById(R.id.data_detail_bac);
        waterBar = (SeekBar) findViewById(R.id.pb_water);
        eleBar = (SeekBar) findViewById(R.id.pb_ele);
        temperatureBar = (SeekBar) findViewById(R.id.pb_temperature);
        dwetnessBar = (SeekBar) findViewById(R.id.pb_dwetness);
        swetnessBar = (SeekBar) findViewById(R.id.pb_swetness);

        swetnessBar2 = (SeekBar) findViewById(R.id.pb_swetness2);
        swetnessBar3 = (SeekBar) findViewById(R.id.pb_swetness3);
        swetnessBar4 = (SeekBar) findViewById(R.id.pb_swetness4);

        lightBar = (SeekBar) findViewById(R.id.pb_light);
        healthBar = (SeekBar) findViewById(R.id.pb_health);

        waterText = (TextView) findViewById(R.id.data_detail_water);
        eleText = (TextView) findViewById(R.id.data_detail_ele);
        tempText = (TextView) findViewById(R.id.data_detail_temperature);
        dwText = (TextView) findViewById(R.id.data_detail_dwetness);
        swText = (TextView) findViewById(R.id.data_detail_swetness);

        swText2 = (TextView) findViewById(R.id.data_detail_swetness2);
        swText3 = (TextView) findViewById(R.id.data_detail_swetness3);
        swText4 = (TextView) findViewById(R.id.data_detail_swetness4);

        lightText = (TextView) findViewById(R.id.data_detail_light);
        healthText = (TextView) findViewById(R.id.data_detail_health);
        allwetText = (TextView) findViewById(R.id.data_detail_allwetness);
        data_detail_allwetness_layout= findViewById(R.id.data_detail_allwetness_layout);
        data_detail_valume_layout = findViewById(R.id.data_detail_valume_layout);
        data_detail_ele_layout = findViewById(R.id.data_detail_ele_layout);

        data_detail_wetness2_layout =  findViewById(R.id.data_detail_wetness2_layout);
        data_detail_wetness3_layout =  findViewById(R.id.data_detail_wetness3_layout);
        data_detail_wetness4_layout =  findViewById(R.id.data_detail_wetness4_layout);

        data_detail_ad1_layout =  findViewById(R.id.data_detail_ad1_layout);
        data_detail_ad2_layout =  findViewById(R.id.data_detail_ad2_layout);
        data_detail_ad3_layout =  findViewById(R.id.data_detail_ad3_layout);
        data_detail_ab_ac_layout =  findViewById(R.id.data_detail_ab_ac_layout);
    }

    @Override
    protected void init() {
        // The Handler was created on the main thread, so this message is handled on the main
        // looper after onCreate returns, when the views bound in initView are ready. The what code
        // -1 plays no part in the override.
        mHandler.sendEmptyMessage(-1);
    }

    @Override
    protected void initEvent() {
        // Only the back button gets a listener, and onClick routes it to finish.
        bacBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.data_detail_bac:
                finish();
                break;
            default:
                break;
        }
    }
}
