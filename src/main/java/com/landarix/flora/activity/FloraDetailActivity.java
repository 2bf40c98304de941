/*
 * Shows one flower's details from the FloraBean passed as the Serializable data extra: a thumbnail
 * loaded by the shared ImageLoader, care texts, and taxonomy and climate values in two tables from
 * the layout. It also has a helper that builds a two-column grid of text cells from a list of
 * strings, with 2-pixel blue dividers, and appends it to the layout container. Each cell gets the
 * activity as its click listener and its list index as its view id.
 */
package com.landarix.flora.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landarix.flora.R;
import com.landarix.flora.bean.FloraBean;

import java.util.ArrayList;
import java.util.List;

public class FloraDetailActivity extends BaseActivity {

  private ImageView ivThumbnail;
  private TextView tvName, tvWhisper, tvSoil, tvWater, tvManure, tvCut, tvDesc, tvManager;// 花卉名称、花语、介质
  private View table1, table2;// 表格

  private TextView tvLname, tvBname, tvMu/* 目 */, tvKe/* 科 */, tvshu/* 属 */, tvETemp,/* 结实期温度 */tvSTemp,/* 养护期温度 */tvLight,
      tvWetness,/* 湿度 */tvTouqi/* 通气性 */, tvFeili;/* 肥力 */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    init();
    initEvent();
  }

  @Override
  protected void initView() {
    setContentView(R.layout.activity_flora_detail);
    initTitleBar();
    ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
    tvName = (TextView) findViewById(R.id.tvName);
    tvWhisper = (TextView) findViewById(R.id.tvWhisper);
    tvSoil = (TextView) findViewById(R.id.tvSoil);
    tvWater = (TextView) findViewById(R.id.tvWater);
    tvManure = (TextView) findViewById(R.id.tvManure);
    tvCut = (TextView) findViewById(R.id.tvCut);
    tvDesc = (TextView) findViewById(R.id.tvDesc);
    tvManager = (TextView) findViewById(R.id.tvManager);
    table1 = findViewById(R.id.tl_info);
    table2 = findViewById(R.id.tl_info2);

    tvLname = (TextView) findViewById(R.id.tb_lname);
    tvBname = (TextView) findViewById(R.id.tb_bname);
    tvMu = (TextView) findViewById(R.id.tb_mu);
    tvKe = (TextView) findViewById(R.id.tb_ke);
    tvshu = (TextView) findViewById(R.id.tb_shu);
    tvETemp = (TextView) findViewById(R.id.tb_etemp);
    tvSTemp = (TextView) findViewById(R.id.tb_stemp);
    tvLight = (TextView) findViewById(R.id.tb_light);
    tvWetness = (TextView) findViewById(R.id.tb_wetness);
    tvTouqi = (TextView) findViewById(R.id.tb_touqi);
    tvFeili = (TextView) findViewById(R.id.tb_feili);
  }

  @Override
  protected void initTitleBar() {
    super.initTitleBar();
    tvTitle.setText(R.string.title_flora_detail);
    tvLeft.setText(R.string.button_back);
  }

  @Override
  protected void init() {
    // With no data extra, flora is null, and the first call on it in updateUI throws.
    FloraBean flora = (FloraBean) getIntent().getSerializableExtra("data");
    updateUI(flora);
  }

  @Override
  protected void initEvent() {
    super.initEvent();
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
  }

  /**
   * 更新花卉信息
   * 
   * @param flora
   */
  private void updateUI(FloraBean flora) {
    // The image loads asynchronously into the view, while the texts below are set right away.
    ImageLoader.getInstance().displayImage(flora.getThumbnail(), ivThumbnail);
    tvName.setText(flora.getName());
    tvWhisper.setText("花语:" + flora.getWhisper());
    tvSoil.setText(flora.getTurang());
    tvWater.setText(flora.getJiaoshui());
    tvManure.setText(flora.getShifei());
    tvCut.setText(flora.getXiujian());
    tvManager.setText(flora.getGuanli());
    tvDesc.setText(flora.getDescription());

    tvLname.setText(flora.getEnglishName());
    tvBname.setText(flora.getAlias());
    tvMu.setText(flora.getMu());
    tvKe.setText(flora.getKe());
    tvshu.setText(flora.getShu());
    // Temperatures get a ℃ suffix. The four values below are joined to an empty string so that
    // setText receives text, not an int, which it would read as a resource id.
    tvSTemp.setText(flora.getStemp() + "℃");
    tvETemp.setText(flora.getEtemp() + "℃");
    tvLight.setText(flora.getLight() + "");
    tvWetness.setText(flora.getHumidity() + "");
    tvTouqi.setText(flora.getVentilation() + "");
    tvFeili.setText(flora.getFertility() + "");

    // 表格数据
    List<String> tableDatas = new ArrayList<>();
    for (int i = 0; i < 10; i++) {
      tableDatas.add("数据" + i);
    }
  }

  /**
   * Builds rows of columnNum cells with a divider line above, between and below the rows. For
   * example, five entries give rows [0,1], [2,3] and [4] plus one invisible filler that closes the
   * last row. An empty list yields just two divider lines and no rows. Each call appends a new
   * table to R.id.layout.
   */
  public void setTableLayout(List<String> tableDatas) {

    TableLayout mainLayout = new TableLayout(this);

    LinearLayout rowLayout = null;

    int columnNum = 2;
    setHorizontalSplit(mainLayout);

    for (int i = 0; i < tableDatas.size(); i++) {

      // 判断行数
      if (i % columnNum == 0) {
        if (i != 0) { // 添加横向分割线
          setHorizontalSplit(mainLayout);
        }
        rowLayout = getRowLayout(mainLayout);
      }
      // 设置列布局
      setItemLayout(i, columnNum, rowLayout, tableDatas, View.VISIBLE);
    }
    // This bottom line goes in before any filler, but fillers join the last row, which is already
    // placed, so the line still ends the table.
    setHorizontalSplit(mainLayout);
    // 判断总数是否为某个数的倍数
    if ((tableDatas.size() % columnNum != 0)) {
      for (int i = 0; i < columnNum - (tableDatas.size() % columnNum); i++) {
        // The filler takes its text from list entry 1 (entry 0 when the list holds only one)
        // only to size itself. INVISIBLE keeps its space without drawing it.
        setItemLayout(Math.min(i + 1, tableDatas.size() - 1), columnNum, rowLayout, tableDatas, View.INVISIBLE);
      }
    }
    LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
    layout.addView(mainLayout);
  }

  /**
   * 设置横线
   * 
   * @param mainLayout
   */
  private void setHorizontalSplit(LinearLayout mainLayout) {
    ImageView view = new ImageView(this);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
    view.setBackgroundColor(Color.BLUE);
    mainLayout.addView(view, params);
  }

  /**
   * 获取一行的renderer
   * 
   * @param mainLayout
   * @return
   */
  private LinearLayout getRowLayout(TableLayout mainLayout) {
    LinearLayout rowLayout = new LinearLayout(this);
    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    mainLayout.addView(rowLayout, rowParams);
    return rowLayout;
  }

  /**
   * 设置每列的布局
   * 
   * @param i
   * @param columnNum
   * @param rowLayout
   * @param tableDatas
   */
  private void setItemLayout(int i, int columnNum, LinearLayout rowLayout, List<String> tableDatas, int visibility) {
    // Every cell has weight 100, so the cells of a row divide its width equally.
    LinearLayout itemLayout = new LinearLayout(this);
    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, 100); // 设置权重
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    // The list index doubles as the view id, so onClick can tell cells apart by getId.
    itemLayout.setId(i);
    itemLayout.setOnClickListener(this);
    TextView tv = new TextView(this);
    tv.setTextColor(Color.rgb(0x7f, 0x7f, 0x7f));
    tv.setPadding(0, 15, 0, 15);
    tv.setGravity(Gravity.CENTER);
    tv.setText(tableDatas.get(i));
    itemLayout.addView(tv);
    rowLayout.addView(itemLayout, itemParams);
    // 不是每行最后一列
    if (i % columnNum != columnNum - 1) {
      ImageView view = new ImageView(this);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
      view.setBackgroundColor(Color.BLUE);
      rowLayout.addView(view, params);
      view.setVisibility(visibility);
    }
    // Visibility is applied after the cell is added, so invisible fillers still count in the row's
    // weighting.
    itemLayout.setVisibility(visibility);
  }
}
