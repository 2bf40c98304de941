/*
 * Binds a list of FloraBean to rows of item_category, each showing the plant's name and a
 * thumbnail that Universal Image Loader loads from the bean's thumbnail value. The list is held by
 * reference, not copied, so the owner's changes show after notifyDataSetChanged.
 */
package com.landarix.flora.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landarix.flora.R;
import com.landarix.flora.bean.FloraBean;

import java.util.ArrayList;

/**
 * One row a plant: its thumbnail and name.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FloraBean> floras;

    public CategoryAdapter(Context context, ArrayList<FloraBean> floras) {
        this.context = context;
        this.floras = floras;
    }

    @Override
    public int getCount() {
        return floras.size();
    }

    @Override
    public Object getItem(int position) {
        return floras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing one is inflated. Name and image are
        // set on every call, so a reused row never keeps an earlier plant.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        FloraBean flora = floras.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(flora.getName());
        ImageLoader.getInstance().displayImage(flora.getThumbnail(), (ImageView) convertView.findViewById(R.id.ivThumbnail));
        return convertView;
    }
}
