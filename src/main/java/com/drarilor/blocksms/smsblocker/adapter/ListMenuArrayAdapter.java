package com.drarilor.blocksms.smsblocker.adapter;

import android.content.Context;

/**
 * The delete/copy menu's rows: the same icon-and-text rows as the "add from" dialog.
 */
public class ListMenuArrayAdapter extends ChooseContactsAdapter {

    public ListMenuArrayAdapter(Context context, String[] items, Integer[] icons) {
        super(context, items, icons);
    }
}
