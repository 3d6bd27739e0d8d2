/*
 * Renders the block list, where each Contact is either a blocked phone number or a blocked content
 * rule, and picks a name, number, avatar and call/SMS flag icon for each row. Each row has a
 * delete button that asks for confirmation in a CustomDialog, then removes the entry from the SQL
 * store through ApplicationData and from arrContact before redrawing. Tapping a row opens
 * AddContentActivity or AddContactActivity with the Contact serialized in a Bundle, so that entry
 * can be edited. getCount, getView and the delete handler all share arrContact, and setArrContact
 * swaps it out.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.AddContactActivity;
import com.drarilor.blocksms.smsblocker.AddContentActivity;
import com.drarilor.blocksms.smsblocker.ApplicationData;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.utils.settings.CustomDialog;

import java.util.ArrayList;

public class BlackListArrayAdapter extends ArrayAdapter<Contact> {
	Context context = null;
	ArrayList<Contact> arrContact = null;
	Activity activity;
	int layoutId;

	public BlackListArrayAdapter(Context context, Activity activity,
			int layoutId, ArrayList<Contact> arr) {
		super(context, layoutId, arr);
		this.activity = activity;
		this.context = context;
		this.layoutId = layoutId;
		arrContact = arr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so listeners and
		// images never carry over from another position.
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(layoutId, null);
		// With an empty list or a negative position, the bare inflated layout is returned.
		if (arrContact.size() > 0 && position >= 0) {
			final TextView txtdisplayname = (TextView) view
					.findViewById(R.id.tv_display_name1);
			TextView txtdisplayphone = (TextView) view
					.findViewById(R.id.tv_display_phone_number1);
			ImageView imgitem = (ImageView) view
					.findViewById(R.id.img_user_photo1);
			ImageView imgitem_flag = (ImageView) view
					.findViewById(R.id.img_call_sms_cs);
			final Contact contact = arrContact.get(position);
			{

				// "09XXX" marks a blocked-content entry instead of a phone number
				if (contact.getPhoneNumber().equalsIgnoreCase("09XXX")) {
					txtdisplayname.setText(contact.getContent());
					txtdisplayphone.setVisibility(View.GONE);
					imgitem.setImageResource(R.drawable.new_ic_avatar_block_content);
				} else {
					txtdisplayname.setText(contact.getDisplayName());
					txtdisplayphone.setVisibility(View.VISIBLE);
					txtdisplayphone.setText(contact.getPhoneNumber());
					imgitem.setImageResource(R.drawable.new_ic_contact);
				}
				// A stored avatar URI overrides the icon chosen above. If the URI yields no
				// drawable, the generic contact icon is restored.
				if (contact.getUriAvartar() != null) {
					imgitem.setImageURI(Uri.parse(contact.getUriAvartar()));
					if (imgitem.getDrawable() == null) {
						imgitem.setImageResource(R.drawable.new_ic_contact);
					} else {
						// The cast assumes setImageURI produced a BitmapDrawable. Its bitmap is
						// cropped by getCroppedBitmap and wrapped with this context's resources,
						// so the drawable takes the display's density.
						BitmapDrawable bitmapDrawable = ((BitmapDrawable) imgitem
								.getDrawable());
						if (bitmapDrawable.getBitmap() != null) {
							Bitmap mBitmap = bitmapDrawable.getBitmap();
							mBitmap = com.garbetro.messaging.sms.mms.data.Contact.getCroppedBitmap(mBitmap);
							Drawable mAvatar = new BitmapDrawable(
									context.getResources(), mBitmap);
							imgitem.setImageDrawable(mAvatar);
						} else
							imgitem.setImageResource(R.drawable.new_ic_contact);
					}

				}

				// Flags are compared to exactly 1 and 0, so another value falls through to the
				// later branches. For example, call=1 and SMS=2 gives the SMS icon when content is
				// non-null and the unlock icon otherwise.
				if (contact.isBolckCall() == 1 && contact.isBolckSMS() == 1)
					 imgitem_flag.setImageBitmap(bmDecodeResource(
					 getContext().getResources(),
					 R.drawable.new_icon_block_call_sms_small));
				else if (contact.isBolckCall() == 1
						&& contact.isBolckSMS() == 0) {
					 imgitem_flag
					 .setImageResource(R.drawable.new_icon_block_call_small);
				} else if (contact.isBolckCall() == 0
						&& contact.isBolckSMS() == 1) {
					 imgitem_flag
					 .setImageResource(R.drawable.new_icon_block_sms_small);
				} else if (contact.getContent() != null) {
					 imgitem_flag
					 .setImageResource(R.drawable.new_icon_block_sms_small);
				} else {
					imgitem_flag.setImageResource(R.drawable.new_ic_unlock);
				}
			}

			// The delete handler captures contact and position from this bind. Each call builds a
			// fresh row, so these always belong to the row shown.
			final Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final CustomDialog dialog = new CustomDialog(context);
					dialog.setBarText(context.getResources().getString(R.string.delete));
					// The title is built with HTML-style tags. A content rule shows its content in
					// italics. A number shows the bold name over the italic number, or just the
					// bold number when no name is stored.
					if (contact.getPhoneNumber().equalsIgnoreCase("09XXX")) {
						dialog.setTitle(context
								.getText(R.string.str_delete_content_from_blcak_lisk)
								+ "<br><b>"
								+ context.getText(R.string.add_content_sms) + ": "
								+ "</b><i>" + contact.getContent() + "</i>");
					} else if (!contact.getPhoneNumber().equalsIgnoreCase(
							"09XXX")
							&& contact.getDisplayName() != null) {
						dialog.setTitle(context
								.getText(R.string.str_delete_contact_from_blcak_lisk)
								+ "<br><b>"
								+ contact.getDisplayName()
								+ "</b> <br><i>"
								+ contact.getPhoneNumber()
								+ "</i>");
					} else if (!contact.getPhoneNumber().equalsIgnoreCase(
							"09XXX")
							&& contact.getDisplayName() == null) {
						dialog.setTitle(context
								.getText(R.string.str_delete_contact_from_blcak_lisk)
								+ "<br><b>" + contact.getPhoneNumber() + "</b>");
					}
					dialog.setBarIcon(R.drawable.new_ic_delete_white_24dp);
					dialog.setNegativeButton(
							context.getResources().getString(
									android.R.string.no), true,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();
								}
							});
					dialog.setPositiveButton(
							context.getResources().getString(
									android.R.string.yes), true,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The database row is deleted before the in-memory list
									// changes; the row at this position is dropped (content
									// rules all equal each other), then the list is redrawn.
									ApplicationData.getInstance(context)
											.getSqlData()
											.deleteDataContact(contact);
									arrContact.remove(position);
									notifyDataSetChanged();
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HomeTabLayoutActivity.EXIT = false;
					// Content rules go to AddContentActivity under the keys DATA3 and CONTENT, and
					// numbers go to AddContactActivity under DATA2 and CONTACT2. Each receiving
					// screen must read its matching pair.
					if (contact.getPhoneNumber().equalsIgnoreCase("09XXX")) {
						Intent intent = new Intent(context,
								AddContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CONTENT", contact);
						intent.putExtra("DATA3", bundle);
						activity.startActivity(intent);

					} else {
						Intent intent = new Intent(context,
								AddContactActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CONTACT2", contact);
						intent.putExtra("DATA2", bundle);
						activity.startActivity(intent);
					}

				}
			});
		}

		return view;
	}

	/**
	 * Replaces the rows; getCount and getView both read this field.
	 */
	public void setArrContact(ArrayList<Contact> arrContacts) {
		this.arrContact = arrContacts;
	}

	@Override
	public int getCount() {
		// The count comes from arrContact, not from ArrayAdapter's stored list, so the ListView
		// sizes itself by whatever list was last given to setArrContact.
		return arrContact.size();
	}

	public Bitmap bmDecodeResource(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the drawable at full resolution, with no downscaling.
		options.inSampleSize = 1;
		Bitmap myBitmap = BitmapFactory.decodeResource(res, resId, options);
		return myBitmap;
	}
}
