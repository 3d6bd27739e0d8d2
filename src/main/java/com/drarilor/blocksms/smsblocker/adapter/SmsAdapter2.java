/*
 * Renders a conversation as chat rows from row_item_sms, listing the stored messages in reverse so
 * that the list's last row holds the first element. Each row gets the body with web links made
 * clickable, the date, and a background and status chosen from the message type string. The
 * adapter holds the caller's list by reference, and setListSms swaps that reference without
 * notifying the list view.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.NewSms;

import java.util.ArrayList;

public class SmsAdapter2 extends BaseAdapter {
	private ArrayList<NewSms> listSms;
	private Activity mcontext;

	public SmsAdapter2(Activity context, ArrayList<NewSms> arr) {
		mcontext = context;
		// Stores the reference, so changes the caller makes to arr show up on the next redraw.
		listSms = arr;
	}

	@Override
	public int getCount() {
		return listSms.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the NewSms.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mcontext.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.row_item_sms, parent, false);
		// Default background, kept when the type matches none of the branches below or when
		// binding throws first.
		rowView.setBackgroundResource(R.drawable.chatreceived);
		TextView message = (TextView) rowView.findViewById(R.id.SmsNumber);
		TextView time = (TextView) rowView.findViewById(R.id.SmsBody);
		ProgressBar progress = (ProgressBar) rowView
				.findViewById(R.id.progressBar1);
		final ImageView imgSentFailed = (ImageView) rowView
				.findViewById(R.id.imgSentFailed);
		final TextView tvSendingStatus = (TextView) rowView
				.findViewById(R.id.sending_status);
		try {
			// newest message is shown last
			int pos = listSms.size() - position - 1;
			// With 5 messages, position 0 maps to index 4 and position 4 to index 0; the check
			// skips binding for a position beyond the list size.
			if (pos >=0) {
				NewSms sms = listSms.get(pos);
				String body = sms.getBody();

				SpannableString s = new SpannableString(body);
				// Only web URLs become spans; LinkMovementMethod on the next lines makes those
				// spans respond to taps.
				Linkify.addLinks(s, Linkify.WEB_URLS);

				message.setText(s);
				message.setMovementMethod(LinkMovementMethod.getInstance());
				time.setText(sms.getDate());
				message.setTextColor(Color.BLACK);
				time.setTextColor(Color.BLACK);

				String type = sms.getType();

				// Type strings are matched ignoring case; a null or unmatched type keeps the
				// chatreceived background and leaves the status views as inflated.
				if (type != null && type.equalsIgnoreCase("1")) {
					rowView.setBackgroundResource(R.drawable.rsms);

				} else if (type != null && type.equalsIgnoreCase("2")) {
					rowView.setBackgroundResource(R.drawable.ssms);

				} else if (type != null && type.equalsIgnoreCase("6")) {
					// sending sms
					progress.setVisibility(View.VISIBLE);
					tvSendingStatus.setVisibility(View.VISIBLE);
					rowView.setBackgroundResource(R.drawable.ssms);
					tvSendingStatus.setText(R.string.sms_sending_status);

				} else if (type != null && type.equalsIgnoreCase("5")) {
					// sent failed
					tvSendingStatus.setText(R.string.sms_sending_status_fail);
					imgSentFailed.setVisibility(View.VISIBLE);
					tvSendingStatus.setVisibility(View.VISIBLE);
					rowView.setBackgroundResource(R.drawable.ssms);
				}

			}
		} catch (Exception e) {
			// Any failure while binding is logged and the partly filled row is still returned, so
			// one bad message does not stop the list from drawing.
			e.printStackTrace();
		}

		return rowView;
	}

	public ArrayList<NewSms> getListSms() {
		return listSms;
	}

	public void setListSms(ArrayList<NewSms> listSms) {
		// No notifyDataSetChanged here; the caller has to request the refresh.
		this.listSms = listSms;
	}

}
