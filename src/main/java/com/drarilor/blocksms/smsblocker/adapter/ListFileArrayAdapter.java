/*
 * Renders Contact rows in contacts_row_layout with a ViewHolder, showing the name and number and
 * toggling the block-call and block-SMS markers from each contact's flags. Row count and data come
 * from listFile, not from ArrayAdapter's storage, since the constructor passes no list to super.
 * The given MediaPlayer is kept in a field.
 */
package com.drarilor.blocksms.smsblocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.data.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListFileArrayAdapter extends ArrayAdapter<Contact> {

    private int posSelect = 0;
    private List<Contact> listFile = new ArrayList<Contact>();
    private List<Contact> listFileChoose = new ArrayList<Contact>();
    Context context;
    Activity activity;
    RelativeLayout rlRow_t;
    MediaPlayer mediaPlayer;
    int curImgStatus;
    int curTextstatus;

    public ListFileArrayAdapter(Activity activity, Context context, File parentDir, MediaPlayer mp) {
        super(activity, R.layout.contacts_row_layout);
        this.context = context;
        this.activity = activity;
        mediaPlayer = mp;

    }

    @Override
    public int getCount() {
        // The ListView shows exactly as many rows as listFile holds.
        return listFile.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Child views are looked up once per inflated row and cached in its tag, so recycled rows
        // skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.contacts_row_layout, null);
            viewHolder.tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            viewHolder.tvDisplayPhoneNB = (TextView) view.findViewById(R.id.tv_display_phone_number);
            viewHolder.imgUserPhoto = (ImageView) view.findViewById(R.id.img_user_photo);
            viewHolder.imgDelCall = (ImageView) view.findViewById(R.id.img_del_block_call);
            viewHolder.imgDelSMS = (ImageView) view.findViewById(R.id.img_del_block_msg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // listFile.get throws for a position past its end, so getCount must keep matching this
        // list.
        Contact contact = listFile.get(pos);
        viewHolder.tvDisplayName.setText(contact.getDisplayName());
        viewHolder.tvDisplayPhoneNB.setText(contact.getPhoneNumber());
        // Only a flag of exactly 1 shows a marker; 0 or any other value hides it.
        int isBLockCall = contact.isBolckCall();
        int isBLockSMS = contact.isBolckSMS();
        // Both markers are set on every bind, because a recycled row may still hold another
        // contact's visibility.
        if (isBLockCall == 1)
            viewHolder.imgDelCall.setVisibility(View.VISIBLE);
        else
            viewHolder.imgDelCall.setVisibility(View.GONE);
        if (isBLockSMS == 1)
            viewHolder.imgDelSMS.setVisibility(View.VISIBLE);
        else
            viewHolder.imgDelSMS.setVisibility(View.GONE);
        return view;
    }

    /**
     * Caches one row's child views so getView can reuse them without new lookups.
     */
    static class ViewHolder {
        protected TextView tvDisplayName;
        protected TextView tvDisplayPhoneNB;
        protected ImageView imgUserPhoto;
        protected ImageView imgDelCall;
        protected ImageView imgDelSMS;
    }
}
