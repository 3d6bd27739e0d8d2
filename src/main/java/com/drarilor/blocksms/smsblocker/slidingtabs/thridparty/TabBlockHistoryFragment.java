/*
 * Keeps the block-history list in step with the database. onResume and each local update broadcast
 * reload all history rows through SQLController and set a new adapter. The flag is true only
 * between onResume and onPause, so the block notification is cancelled on an update only while
 * this tab is showing. The receiver registered in onCreateView is removed in onDestroy.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.adapter.BlockHisotyAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.implement.AppNotification;
import com.drarilor.blocksms.smsblocker.receiver.ProcessReceiverEvent;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the history of blocked messages and refreshes it when the UI update broadcast arrives.
 */
public class TabBlockHistoryFragment extends Fragment {

    private Context context;
    private BlockHisotyAdapter blockHisotyAdapter;
    private ListView expListView;
    private View view;
    private List<Contact> listContact = new ArrayList<>();
    private boolean flag = false;

    public TabBlockHistoryFragment() {

    }

    /**
     * The int argument is ignored, and onCreateView replaces the context with getActivity().
     */
    public TabBlockHistoryFragment(int i, Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated came through the empty constructor without it.
        context = getActivity();
        view = inflater.inflate(R.layout.videos_layout, null);
        expListView = (ListView) view.findViewById(R.id.lvExp);
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
                new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
        // listContact is still empty here; onResume fills it right after.
        blockHisotyAdapter = new BlockHisotyAdapter(context, listContact);
        expListView.setAdapter(blockHisotyAdapter);
        return view;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            prepareListData();
            // A new adapter is needed because prepareListData replaces listContact instead of
            // changing the old list.
            blockHisotyAdapter = new BlockHisotyAdapter(context, listContact);
            expListView.setAdapter(blockHisotyAdapter);
            if (flag) {
                // Cancels through AppNotification and also directly by NOTIFICATION_BLOCK_SMS_ID.
                AppNotification.cancelBlockNotification(context);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID);
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        flag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareListData();
        blockHisotyAdapter = new BlockHisotyAdapter(context, listContact);
        expListView.setAdapter(blockHisotyAdapter);
        flag = true;
        // A failure to cancel the notification is printed, so the tab still shows the list.
        try {
            AppNotification.cancelBlockNotification(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // tao phuong thuc lay du lieu
    private void prepareListData() {
        SQLController db = new SQLController(context);
        this.listContact = db.getAllContactBlockedHistory();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
