/*
 * Pairs a name and a phone number in public fields.
 */
package com.drarilor.blocksms.smsblocker.data;

public class PersonContact {
	public String name;
	public String phone;

	public PersonContact(String mName, String mPhone) {
		name = mName;
		phone = mPhone;
	}

}
