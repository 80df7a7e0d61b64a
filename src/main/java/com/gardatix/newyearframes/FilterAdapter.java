/*
 * Feeds the effects Gallery one red label with white text per filter, so the gallery's item
 * positions match StickerSources.items one to one and a click's position is the filter index.
 * getItem returns the StickerSource itself, and getItemId returns the position.
 */
package com.gardatix.newyearframes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import imageprocessor.StickerSources;

/**
 * The effects gallery: one item per filter of StickerSources.items, in that order.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return StickerSources.items.size();
    }

    @Override
    public Object getItem(int position) {
        return StickerSources.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView when the gallery offers one; every property is set again
        // below because a recycled view still carries another filter's name.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels: at density 2.0 a label is 192 by 112
        // pixels.
        view.setLayoutParams(new Gallery.LayoutParams((int) (96 * density), (int) (56 * density)));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(context.getResources().getColor(R.color.red_color));
        view.setText(StickerSources.items.get(position).getName());
        return view;
    }
}
