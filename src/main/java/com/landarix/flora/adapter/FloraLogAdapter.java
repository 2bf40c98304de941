/*
 * Binds a list of FloraLogBean to rows of item_flora_log, showing each entry's content and time.
 * The list is held by reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.landarix.flora.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landarix.flora.R;
import com.landarix.flora.bean.FloraLogBean;

import java.util.ArrayList;

/**
 * One row an alarm: its text and time.
 */
public class FloraLogAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FloraLogBean> logs;

    public FloraLogAdapter(Context context, ArrayList<FloraLogBean> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    /**
     * The id is only the position, so an id does not stay with its entry when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is recycled; content and time are set every time, so a
        // reused row shows no earlier entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flora_log, parent, false);
        }
        FloraLogBean log = logs.get(position);
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(log.getContent());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(log.getTime());
        return convertView;
    }
}
