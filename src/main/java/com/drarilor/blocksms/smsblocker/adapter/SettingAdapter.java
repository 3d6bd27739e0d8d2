/*
 * Binds a list of Setting items to rows of item_setting_layout, each showing a title, an icon and
 * a second image taken from the item's enable value. The constructor keeps the same list the base
 * ArrayAdapter uses, and getView reads rows from it by position while reusing recycled row views.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends ArrayAdapter<Setting> {
	Context context = null;
	ArrayList<Setting> arrContact = null;

	public SettingAdapter(Context context, int resource, List<Setting> objects) {
		super(context, resource, objects);
		this.context = context;
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		arrContact = (ArrayList<Setting>) objects;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_setting_layout, parent, false);
		}

		Setting con = arrContact.get(position);
		// A null entry skips binding, so a recycled row then still shows the values of the item it
		// last held.
		if (con != null) {

			TextView txtSetting = (TextView) row
					.findViewById(R.id.titleSetting);
			ImageView imgSetting = (ImageView) row
					.findViewById(R.id.icon_setting);
			txtSetting.setText(con.getTitleSetting());
			imgSetting.setImageResource(con.getImg());
			ImageView cb = (ImageView) row.findViewById(R.id.cbSetting);
			// getEnable supplies a drawable resource id, so the on or off state is shown as an
			// image rather than a checkbox.
			cb.setImageResource(con.getEnable());

		}
		return row;
	}

}
