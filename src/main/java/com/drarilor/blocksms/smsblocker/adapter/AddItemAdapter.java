/*
 * Shows each Item_Add as a row holding its name and number, and reuses a row view when the list
 * passes one back.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Item_Add;

import java.util.ArrayList;
import java.util.List;

public class AddItemAdapter extends ArrayAdapter<Item_Add> {
    Context context = null;
    ArrayList<Item_Add> arrItem = null;

    public AddItemAdapter(Context context, int resource, List<Item_Add> objects) {
        super(context, resource, objects);
        this.context = context;
        // The list must be an ArrayList, because the cast throws ClassCastException for any other
        // List. The adapter keeps the same list reference that it passes to ArrayAdapter.
        arrItem = (ArrayList<Item_Add>) objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching it gives the row the parent's layout
            // params, while the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.item_add_contact, parent,
                    false);
        }

        Item_Add item = arrItem.get(position);

        if (item != null) {
            TextView name = (TextView) convertView
                    .findViewById(R.id.item_add_name);
            TextView num = (TextView) convertView.findViewById(R.id.item_add_num);
            name.setText(item.getName());
            num.setText(item.getNumber());

        }
        return convertView;
    }
}
