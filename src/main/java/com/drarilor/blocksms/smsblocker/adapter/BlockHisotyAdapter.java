/*
 * Lists blocked-event history entries from listContact. Row views are reused, and their icons,
 * text and listeners are reset on every bind. Each row shows a call/SMS icon, a title of name and
 * number, the blocked content or a blank line, the date and an unread badge. The delete button
 * sets the contact's data field to 0, writes it back through the shared SQL helper and drops it
 * from the list. Tapping a row opens MessagerActitvity with the Contact.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.ApplicationData;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.MessagerActitvity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Contact;

import java.util.List;

public class BlockHisotyAdapter extends BaseAdapter {
	private Context context;
	private List<Contact> listContact;
	public static String KEY_BUNDLE_SMS = "SMS";
	public static String KEY_CONTACT_SMS = "contactsms";

	public BlockHisotyAdapter(Context context, List<Contact> listContact) {
		this.context = context;
		this.listContact = listContact;

	}

	@Override
	public int getCount() {
		return listContact.size();
	}

	@Override
	public Object getItem(int position) {
		return listContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so this adapter provides no per-item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Contact contact = listContact.get(position);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.child_view_history,
					null);
		}
		Button btnIndexInbox = (Button) convertView.findViewById(R.id.img_inbox);
		TextView tvDisplayName = (TextView) convertView
				.findViewById(R.id.tv_display_name);
		TextView tvPhoneNumber = (TextView) convertView
				.findViewById(R.id.tv_phone_number);
		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
		Button btdele = (Button) convertView.findViewById(R.id.btn_del);
		Button btnCall = (Button) convertView.findViewById(R.id.btn_call);
		ImageView imgSmsCall = (ImageView) convertView
				.findViewById(R.id.icon_sms_call);
		ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.img_user_photo11);
		// Later checks overwrite earlier ones, so a contact blocking both calls and SMS ends with
		// the combined icon; with neither flag a recycled row shows none.
		imgSmsCall.setImageDrawable(null);
		if (contact.isBolckSMS() == 1)
			imgSmsCall.setImageResource(R.drawable.new_icon_block_sms_small);
		if (contact.isBolckCall() == 1)
			imgSmsCall.setImageResource(R.drawable.new_icon_block_call_small);
		if (contact.isBolckCall() == 1 && contact.isBolckSMS() == 1)
			imgSmsCall.setImageResource(R.drawable.new_icon_block_call_sms_small);
		tvDisplayName.setText(contact.getDisplayName());
		String phoneNumber = contact.getPhoneNumber();
		// A null number becomes empty, so the "09XXX" test and the title concatenation below
		// cannot throw.
		if (phoneNumber == null)
			phoneNumber = "";
		// A recycled row starts again from the layout's photo and no content.
		imgUserPhoto.setImageResource(R.drawable.new_ic_contact);
		tvPhoneNumber.setText("");
		// Content entries show their content whenever it is non-null and swap in the block-content
		// photo. For numbers, only non-empty content replaces the blank second line.
		if (phoneNumber.equalsIgnoreCase("09XXX")) {
			String content = contact.getContent();
			if (content != null) {
				tvPhoneNumber.setText(content);
			}
			imgUserPhoto.setImageResource(R.drawable.new_ic_block_content_small);
		} else {
			String content = contact.getContent();
			if (content != null && !content.equalsIgnoreCase("")) {
				tvPhoneNumber.setText(content);
			}
		}
		// With a name, the title joins name and number: "Ann" and "0123" give "Ann 0123". Without
		// a name, only the number is shown, and it may be empty.
		if (contact.getDisplayName() != null) {
			String disPlayName = contact.getDisplayName();
			disPlayName = contact.getDisplayName() + " " + phoneNumber;
			tvDisplayName.setText(disPlayName);
		} else {
			tvDisplayName.setText(phoneNumber);
		}
		tvDate.setText(contact.getDate());

		// The badge shows the inbox count as text, so 3 gives "3". The badge is hidden when the
		// count is zero.
		if (contact.getInbox() != 0) {
			String totalUnreadInbox = contact.getInbox() + "";
			btnIndexInbox.setText(totalUnreadInbox);
			btnIndexInbox.setVisibility(View.VISIBLE);

		} else
			btnIndexInbox.setVisibility(View.GONE);

		btdele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history row is updated with data 0 rather than deleted. The captured
				// position is the one bound here, so the removal takes whatever sits at that index
				// when the button is clicked.
				contact.setData(0);
				ApplicationData.getInstance(context).getSqlData()
						.updateHistoryData(contact);
				listContact.remove(position);
				notifyDataSetChanged();

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.EXIT = false;
				Intent intent = new Intent(context, MessagerActitvity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_CONTACT_SMS, contact);
				intent.putExtra(KEY_BUNDLE_SMS, bundle);
				// FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity. The
				// Bundle under KEY_BUNDLE_SMS carries the contact under KEY_CONTACT_SMS.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});

		return convertView;
	}
}
