/*
 * Mutable holder for one message record: id, number, display name, date, read and inbox ints, call
 * and SMS ints, message text, a second phone string and a data string. Some accessors use other
 * names for the same fields. getName and setName use displayName, getMessage and setContentSMS
 * both write contentSMS, and getTotal and setTotal read and write isRead, so changing one name
 * also changes the value seen through the other.
 */
package com.drarilor.blocksms.smsblocker.data;

public class 	Sms {
	
	private int smsId;
	private String phoneNumber;
	private String displayName;
	private String date;
	private int isRead;
	private int inbox;
	private int isCall;
	private int isSms;
	private String contentSMS;
	private String contentPhone;
	private String data;
	
	/**
	 * Leaves every int at 0 and every string null.
	 */
	public Sms() {		
		
	}
	public Sms(int sms_id, String phoneNumber, String displayName, String date, 
			int isRead, int inbox, int isCall, int isSms, String contentSMS, String contentPhone, String data) {
		super();
		this.smsId = sms_id;
		this.phoneNumber = phoneNumber;
		this.displayName = displayName;
		this.date = date;
		this.isRead = isRead;
		this.inbox = inbox;
		this.isCall = isCall;
		this.isSms = isSms;
		this.contentSMS = contentSMS;
		this.contentPhone = contentPhone;
		this.data = data;
	}
	public int getSmsId() {
		return smsId;
	}
	/**
	 * The only setter for smsId; its name ends in a double "d".
	 */
	public void setSmsIdd(int smsId) {
		this.smsId = smsId;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String aadress) {
		this.phoneNumber = aadress;
	}
	public String getName() {
		return displayName;
	}
	public void setName(String name) {
		this.displayName = name;
	}
	public String getMessage() {
		return contentSMS;
	}
	public void setMessage(String message) {
		this.contentSMS = message;
	}
	/**
	 * Returns the isRead field.
	 */
	public int getTotal() {
		return isRead;
	}
	public void setTotal(int total) {
		this.isRead = total;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getInbox() {
		return inbox;
	}
	public void setInbox(int inbox) {
		this.inbox = inbox;
	}
	public int getIsCall() {
		return isCall;
	}
	public void setIsCall(int isCall) {
		this.isCall = isCall;
	}
	public int getIsSms() {
		return isSms;
	}
	public void setIsSms(int isSms) {
		this.isSms = isSms;
	}
	public String getContentSMS() {
		return contentSMS;
	}
	public void setContentSMS(String contentSMS) {
		this.contentSMS = contentSMS;
	}
	public String getContentPhone() {
		return contentPhone;
	}
	public void setContentPhone(String contentPhone) {
		this.contentPhone = contentPhone;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
}
