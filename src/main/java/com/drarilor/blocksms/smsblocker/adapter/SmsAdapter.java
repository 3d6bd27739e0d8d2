/*
 * Shows a list of NewSms as rows of row_item_tabsms, each with the sender name or number, the
 * date, the body and a count badge. The adapter owns a private copy of the messages. getCount,
 * getView and setListSMS all lock on mLock, and setListSMS replaces the contents in place and then
 * notifies the list view.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.NewSms;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import java.util.ArrayList;

public class SmsAdapter extends BaseAdapter {
	private ArrayList<NewSms> ListSMS = new ArrayList<NewSms>();
	private Activity mcontext;
	private Object mLock = new Object();
	SQLController db;

	public SmsAdapter(Activity context, ArrayList<NewSms> arr) {
		mcontext = context;
		// Copies the elements, so later changes to the caller's list are not seen until setListSMS
		// is called.
		ListSMS.addAll(arr);
	}

	@Override
	public int getCount() {
		synchronized (mLock) {
			return ListSMS.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the NewSms at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (mLock) {
			LayoutInflater inflater = mcontext.getLayoutInflater();
			// A fresh row is inflated on every call and convertView is ignored, so the badge below
			// starts from the layout's own visibility each time.
			View rowView = inflater.inflate(R.layout.row_item_tabsms, parent,
					false);
			TextView body = (TextView) rowView.findViewById(R.id.smsTabBody);

			TextView smsDate = (TextView) rowView.findViewById(R.id.smsTabDate);

			TextView addres = (TextView) rowView
					.findViewById(R.id.smsTabAddress);
			Button btnIndexReade = (Button) rowView
					.findViewById(R.id.btnIndexRead);
			NewSms sms = ListSMS.get(position);
			// A null or empty contact name falls back to the phone number.
			if (sms.getPerson() != null && !sms.getPerson().equals("")) {
				addres.setText(sms.getPerson().toString());
			} else {
				addres.setText(sms.getNumberphone().toString());
			}
			smsDate.setText(sms.getDate());
			body.setText(sms.getBody());
			int total = sms.getIndex();
			// The badge appears only for a positive index, so an index of 3 shows "3"; zero or a
			// negative value leaves the badge as inflated.
			if (total > 0) {
				btnIndexReade.setVisibility(View.VISIBLE);
				btnIndexReade.setText(Integer.toString(sms.getIndex()));
			}
			return rowView;

		}
	}

	/**
	 * Returns the adapter's own list, not a copy; changes made through it are not followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<NewSms> getListSMS() {
		return ListSMS;
	}

	public void setListSMS(ArrayList<NewSms> listSMS) {
		synchronized (mLock) {
			ListSMS.clear();
			ListSMS.addAll(listSMS);
			this.notifyDataSetChanged();
		}

	}

}
