/*
 * Shows the stored block list and lets the user edit it. onCreateView loads the list from the SQL
 * data into an adapter, wires the add-number and add-content buttons to screens opened for a
 * result, and registers a local receiver that reloads the list on ACTION_UPDATE_UI_MESSAGE.
 * Returned results add or remove entries in the shared arrContacts list, and a long press deletes
 * an entry from both the database and that list. The receiver is unregistered in onDestroy.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarilor.blocksms.smsblocker.AddContactActivity;
import com.drarilor.blocksms.smsblocker.AddContentActivity;
import com.drarilor.blocksms.smsblocker.ApplicationData;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.adapter.BlackListArrayAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.data.ContactPrefs;
import com.drarilor.blocksms.smsblocker.utils.settings.ActCode;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;

import java.util.ArrayList;

public class TabBackListFragment extends Fragment {
    private ArrayList<Contact> arrContacts;
    private BlackListArrayAdapter adapter;
    private Button btnAddNumber, btnAddConten;
    private ListView lvcontact;
    private View view;
    private View bottom;
    private LinearLayout mainBody;
    private Context context;
    private Contact contact;
    private Activity activity;

    /**
     * The int argument is ignored; onCreateView later replaces both fields with getActivity().
     */
    public TabBackListFragment(int i, Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    public TabBackListFragment() {
        super();
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated came through the empty constructor without them.
        context = activity = getActivity();
        view = inflater.inflate(R.layout.black_list_layout, null);
        LinearLayout layoutAddContent = (LinearLayout) view.findViewById(R.id.layout_add_content);
        View viewSpace = view.findViewById(R.id.viewSpace);
        mainBody = (LinearLayout) view.findViewById(R.id.rl_add_bottom_body);
        btnAddNumber = (Button) view.findViewById(R.id.add_new_number);
        btnAddConten = (Button) view.findViewById(R.id.add_new_content);
        lvcontact = (ListView) view.findViewById(R.id.lv_blog);
        // The child_list_file layout is inflated separately and appended to the bottom body.
        bottom = inflater.inflate(R.layout.child_list_file, null);
        mainBody.addView(bottom);
        // The adapter holds this same list, so every later add or remove on arrContacts must be
        // followed by notifyDataSetChanged.
        arrContacts = ApplicationData.getInstance(context).getSqlData().getListContactBlosked();
        adapter = new BlackListArrayAdapter(context, activity, R.layout.custom_blog_layout,
                arrContacts);
        lvcontact.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        onClickListener();
        registerForContextMenu(lvcontact);
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
                new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));

        // When the static TYPE_BLOCK_CALL_AND_SMS is 1, the add-content row and its spacer are
        // hidden and the number button gets another background.
        if (HomeTabLayoutActivity.TYPE_BLOCK_CALL_AND_SMS == 1) {
            layoutAddContent.setVisibility(View.GONE);
            viewSpace.setVisibility(View.GONE);
            btnAddNumber.setBackgroundResource(R.drawable.background_button_addlistblock);

        }

        return view;

    }

    /**
     * Reloads the whole list from the database and builds a new adapter, because arrContacts is
     * replaced by a new list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            arrContacts = ApplicationData.getInstance(TabBackListFragment.this.context).getSqlData().getListContactBlosked();
            adapter = new BlackListArrayAdapter(TabBackListFragment.this.context,
                    activity, R.layout.custom_blog_layout, arrContacts);
            lvcontact.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    };

    @Override
    public void onDestroy() {
        // Uses the context assigned in onCreateView, the same one the receiver was registered
        // with.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * A result code of 1 carries a Contact under "contact" in the "data" bundle. A non-zero id
     * removes the first row with that id, e.g. a returned id 7 drops the row with id 7; id 0
     * appends the contact as a new row. The loop breaks right after remove, so the list is not
     * traversed after it changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle bundle = data.getBundleExtra("data");
            contact = (Contact) bundle.getSerializable("contact");
            if (contact.getId() != 0) {
                int id = contact.getId();
                for (Contact contas : arrContacts) {
                    if (contas.getId() == id) {
                        arrContacts.remove(contas);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            arrContacts.add(contact);
            adapter.notifyDataSetChanged();
        }
    }

    private Contact contactselected;

    private void onClickListener() {
        btnAddNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeTabLayoutActivity.EXIT = false;
                TabBackListFragment.this.startAddActicity();
            }
        });
        btnAddConten.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeTabLayoutActivity.EXIT = false;
                TabBackListFragment.this.startAddActicity2();
            }
        });
        lvcontact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                contactselected = arrContacts.get(arg2);
                ApplicationData.getInstance(context).getSqlData()
                        .deleteDataContact(contactselected);
                arrContacts.remove(contactselected);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    private void startAddActicity() {
        Intent inviteIntent = new Intent(context, AddContactActivity.class);
        // Both add screens use the same request code, and onActivityResult does not check it, so
        // their results are handled alike.
        startActivityForResult(inviteIntent, ActCode.ACT_CODE_RESULTS_ADD_CONTACT);
    }

    private void startAddActicity2() {
        Intent inviteIntent = new Intent(context, AddContentActivity.class);
        startActivityForResult(inviteIntent, ActCode.ACT_CODE_RESULTS_ADD_CONTACT);
    }

    /**
     * Stores the given contact through ContactPrefs; nothing in this class calls it.
     */
    public void setArrrContact(Contact contacta) {
        ContactPrefs contactPrefs = new ContactPrefs(context);
        contactPrefs.setContact(contacta);
    }

    /**
     * Deletes contactselected, which holds the last long-pressed entry and is null before any long
     * press.
     */
    public void deleteContact() {
        ApplicationData.getInstance(context).getSqlData().deleteDataContact(contactselected);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ((Activity) context).getMenuInflater().inflate(R.menu.menulv, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only item1 is handled; it deletes from the database only, since the long-click handler
        // already removed the row from the list.
        switch (item.getItemId()) {
            case R.id.item1:

                deleteContact();

                break;
        }
        return super.onContextItemSelected(item);
    }
}
