package com.drarilor.blocksms.smsblocker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a choice dialog: each item's text with its icon on the left. icons must be in the same
 * order as items.
 */
public class ChooseContactsAdapter extends ArrayAdapter<String> {
    private Integer[] icons;

    public ChooseContactsAdapter(Context context, String[] items, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        view.setCompoundDrawablePadding(16);
        return view;
    }
}
