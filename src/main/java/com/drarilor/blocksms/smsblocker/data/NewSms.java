package com.drarilor.blocksms.smsblocker.data;

/**
 * One message read from the phone's SMS store, as the message list and the conversation show it.
 * index is the unread count shown on the messages page.
 */
public class NewSms {
	private int _id;
	private String address;
	private String body;
	private String person;
	private String date;
	private int index;
	private String type;
	private int isRead;

	public NewSms(int _id, String address, String body, String person, String date, int index,
			String type, int isRead) {
		this._id = _id;
		this.address = address;
		this.body = body;
		this.person = person;
		this.date = date;
		this.index = index;
		this.type = type;
		this.isRead = isRead;
	}

	public int get_id() {
		return _id;
	}

	public String getNumberphone() {
		return address;
	}

	public String getBody() {
		return body;
	}

	public String getPerson() {
		return person;
	}

	public String getDate() {
		return date;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}
}
