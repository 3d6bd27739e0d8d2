/*
 * Keeps one process-wide instance that owns a SQLController and a list of blocked contacts, loaded
 * once from that controller when the instance is built. Screens reach the database through
 * getInstance(context).getSqlData().
 */
package com.drarilor.blocksms.smsblocker;

import android.content.Context;

import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import java.util.ArrayList;

public class ApplicationData {
	
	private Context context;
	
	private SQLController sqlData;
	
	private static ApplicationData applicationData = null;
	
	private ArrayList<Contact> listContacts = new ArrayList<Contact>();
	
	public ApplicationData(Context contex){
		this.context = contex;
		sqlData = new SQLController(context);
		listContacts = sqlData.getListContactBlosked();
	}
	
	/**
	 * Only the first caller's context is used to build the instance; contexts passed later are
	 * ignored.
	 */
	public static ApplicationData getInstance(Context contex){
		if(applicationData == null){
			applicationData = new ApplicationData(contex);
		}
		
		return applicationData;
	}

	public SQLController getSqlData() {
		// After setSqlData(null), the next call builds a new controller from the stored context
		// and reloads the contact list with it.
		if(sqlData == null) {
			sqlData = new SQLController(context);
			listContacts = sqlData.getListContactBlosked();
		}
		return sqlData;
	}

	public void setSqlData(SQLController sqlData) {
		this.sqlData = sqlData;
	}

	/**
	 * Returns the list held in the field. The shown methods set it only at construction, in
	 * getSqlData when the controller was null, or through setListContacts.
	 */
	public ArrayList<Contact> getListContacts() {
		return listContacts;
	}

	public void setListContacts(ArrayList<Contact> listContactst) {
		this.listContacts = listContactst;
	}
	
}
