/*
 * Shows blocked-event history rows and labels each Contact as a blocked SMS, a blocked call or
 * blocked content, with matching text and icon. A long press opens a two-item menu. Delete asks
 * for confirmation and removes the message through a new SQLController. Only when that succeeds
 * does it drop the row from arrSms, redraw and call Utils.sendLocalTransferSMS. Copy places the
 * message content on the clipboard.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;

import java.util.ArrayList;

public class MessagerArrayAdapter extends ArrayAdapter<Contact> {
	Context context = null;
	ArrayList<Contact> arrSms = null;
	Activity activity;
	int layoutId;

	public MessagerArrayAdapter(Context context, Activity activity,
			int layoutId, ArrayList<Contact> arr) {
		super(context, layoutId, arr);
		this.activity = activity;
		this.context = context;
		this.layoutId = layoutId;
		arrSms = arr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call, so no text, visibility or listener carries over
		// from other positions.
		View view = inflater.inflate(layoutId, null);
		if (arrSms.size() > 0 && position >= 0) {
			TextView txtdisplayTilte = (TextView) view
					.findViewById(R.id.tv_display_title);
			TextView txtdisplayMess = (TextView) view
					.findViewById(R.id.tv_display_message);
			TextView txtdispTime = (TextView) view
					.findViewById(R.id.tv_display_time);
			ImageView img_messager = (ImageView) view
					.findViewById(R.id.img_messager);
			final Contact contact = arrSms.get(position);

				String phoneNumber = contact.getPhoneNumber();
				txtdispTime.setText(contact.getDate());
				txtdisplayMess.setVisibility(View.VISIBLE);
				if (phoneNumber == null)
					phoneNumber = "";
				// Number rows without the content flag show SMS and call labels. When both flags
				// are 1, the call branch runs last, so the title and icon are the call ones and
				// the message line is hidden.
				if (!phoneNumber.equalsIgnoreCase("09XXX")
						&& contact.isBolckContent() != 1 ) {
					if ( contact.isBolckSMS() == 1) {
						txtdisplayTilte.setText(context
								.getString(R.string.history_smsblock));
						txtdisplayMess.setText(contact.getContent());
						img_messager.setImageResource(R.drawable.new_icon_block_sms_small);
					}
					if ( contact.isBolckCall() == 1) {
						txtdisplayTilte.setText(context
								.getText(R.string.history_callblock1));
						txtdisplayMess.setText(null);
						txtdisplayMess.setVisibility(View.GONE);
						img_messager.setImageResource(R.drawable.new_icon_block_call_small);
					}
				} else {
					// Any "09XXX" row, or any row whose content flag is 1, is labelled as blocked
					// content with its text shown.
					txtdisplayTilte.setText(context
							.getString(R.string.history_contentblock));
					txtdisplayMess.setText(contact.getContent());
					img_messager.setImageResource(R.drawable.new_ic_block_content_small);
				}

				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						showDialogMenu(contact);
						// Returning false leaves the long click unconsumed, so other long-click
						// handling can still run.
						return false;
					}
				});
		}
		return view;

	}

	private void showDialogMenu(final Contact contact) {
		String[] osArray = { context.getString(R.string.delete),
				context.getString(R.string.upload_copy_toClipboard) };
		Integer[] imageArray = { R.drawable.delete_icon_white_48,
				R.drawable.copy_48_white };
		ListMenuArrayAdapter adapter = new ListMenuArrayAdapter(context, osArray,
				imageArray);
		new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(
								R.string.menu_choose_action_title))
				.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// The item index follows osArray's order: 0 is delete and 1 is
								// copy.
								if (item == 0) {
									deleAletDialog(contact);
								} else if (item == 1) {
									copyToClipBoard(contact);
								}
							}
						}).show();

	}

	private void copyToClipBoard(Contact contact) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The older text ClipboardManager stores the content as plain text.
		clipboard.setText(contact.getContent());
	}

	private int deleteSms1(Contact contact) {
		SQLController data = new SQLController(context);
		int results = data.deleteSms(contact);
		// The deletion count is returned unchanged, and the contact is marked read in memory
		// whatever that count is.
		contact.setIsRead(1);
		return results;
	}

	private void deleAletDialog(final Contact contact) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_confirm);
		builder.setIcon(android.R.drawable.ic_input_delete);
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the user clicked no so lets dismiss this.
						dialog.cancel();
					}
				});
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a positive count removes the row. remove(contact) drops the first
						// entry in arrSms equal to it, rather than one at a fixed index.
						int results = deleteSms1(contact);
						if (results > 0) {
							arrSms.remove(contact);
							notifyDataSetChanged();
							Utils.sendLocalTransferSMS(context);

						}
					}
				});
		builder.show();
	}

	/**
	 * Replaces the rows; getCount and getView both read this field.
	 */
	public void setArrContact(ArrayList<Contact> arrSms) {
		this.arrSms = arrSms;
	}

	@Override
	public int getCount() {
		// The row count comes from arrSms, so after setArrContact the ListView sizes itself by the
		// new list.
		return arrSms.size();
	}
}
