/*
 * Serializable record for one contact or log entry: number, name, int block flags for call, SMS,
 * notify and content, message fields, and a msgId chosen at random when it is 0. The block flags
 * are ints, and equals counts a flag as set only when it equals 1. equals matches numbers loosely
 * and can also require equal dates and a shared block flag. hashCode is therefore constant, so
 * hashed collections stay consistent but place every Contact in one bucket.
 */
package com.drarilor.blocksms.smsblocker.data;

import android.telephony.PhoneNumberUtils;

import java.io.Serializable;
import java.util.Random;

public class Contact implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id = 0;
	
	/**
	 * No constructor sets this flag; only setBolckContent changes it from 0.
	 */
	private int isBolckContent = 0;
	private String displayName;
	private String phoneNumber;
	private String uriAvartar;
	private String userPhoto;
	private int isBolckCall;
	private int isBolckSMS;
	private int isBolckNotify;
	private String date;
	private int data;
	private int isRead = 0;
	private int inbox = 0;
	private String content;
	private String contentPhone;
	private int msgId = 0; // Lay ngau nhien id

	/**
	 * nextInt(5000) yields 0 to 4999, so msgId lands in 1000 to 5999. The other constructors leave
	 * it 0 until getMsgId runs.
	 */
	public Contact() {
		if (msgId == 0) {
			Random ran = new Random();
			msgId = 1000 + ran.nextInt(5000);
		}
	}
	

	/**
	 * displayPhoneNumber is stored as phoneNumber. uriAvartar and the content flag stay unset, and
	 * msgId stays 0 here.
	 */
	public Contact(int id, String displayName, String displayPhoneNumber,
			String userPhoto, int isBolckCall, int isBolckSMS, int isBlolckNotify ,String date,
			int data, int total, int inbox, String content, String contentPhone, int isRead) {
		super();
		this.id = id;
		this.displayName = displayName;
		this.phoneNumber = displayPhoneNumber;
		this.userPhoto = userPhoto;
		this.isBolckCall = isBolckCall;
		this.isBolckSMS = isBolckSMS;
		this.isBolckNotify = isBlolckNotify;
		this.date = date;
		this.data = data;
		this.isRead = total;
		this.inbox = inbox;
		this.content = content;
		this.contentPhone = contentPhone;
		this.isRead = isRead;
	}

	/**
	 * Leaves isBolckSMS at 0, so an equals check with both dates present can match only through
	 * the call flag.
	 */
	public Contact(String displayPhoneNumber, String displayName,
			int isBolckCall, int isBolckNotify) {
		super();
		this.displayName = displayName;
		this.phoneNumber = displayPhoneNumber;
		this.isBolckCall = isBolckCall;
		this.isBolckNotify = isBolckNotify;
	}
	/**
	 * contentBlock is stored in the content field.
	 */
	public Contact( String displayPhoneNumber, String displayName,
			int isBolckCall, int isBolckSMS, int isBlolckNotify,String contentBlock) {
		super();
		this.displayName = displayName;
		this.phoneNumber = displayPhoneNumber;
		this.isBolckCall = isBolckCall;
		this.isBolckSMS = isBolckSMS;
		this.isBolckNotify = isBlolckNotify;
		this.content = contentBlock;
	}
	public int isBolckNotify() {
		return isBolckNotify;
	}

	public void setBolckNotify(int isBolcknotify) {
		this.isBolckNotify = isBolcknotify;
	}
	
	public int isBolckContent() {
		return isBolckContent;
	}

	public void setBolckContent(int isBolckContent) {
		this.isBolckContent = isBolckContent;
	}

	public String getUriAvartar() {
		return uriAvartar;
	}

	public void setUriAvartar(String uriAvartar) {
		this.uriAvartar = uriAvartar;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public int isBolckCall() {
		return isBolckCall;
	}

	public void setBolckCall(int isBolckCall) {
		this.isBolckCall = isBolckCall;
	}
	public int isBolckSMS() {
		return isBolckSMS;
	}

	public void setBolckSMS(int isBolckSMS) {
		this.isBolckSMS = isBolckSMS;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public int getInbox() {
		return inbox;
	}

	public void setInbox(int inbox) {
		this.inbox = inbox;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_phone() {
		return contentPhone;
	}

	public void setContent_phone(String content_phone) {
		this.contentPhone = content_phone;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Assigns a random id from 1000 to 5999 on first read; after setMsgId(0), the next read picks
	 * a new one.
	 */
	public int getMsgId() {
		if (msgId == 0) {
			Random ran = new Random();
			msgId = 1000 + ran.nextInt(5000);
		}
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	/**
	 * o must be a Contact or null, because the cast comes first. Numbers match via
	 * PhoneNumberUtils.compare on phoneNumber, falling back to contentPhone. If both dates are
	 * present, the dates must also match ignoring case, and both sides must have the call, SMS or
	 * content flag equal to 1. If either date is null, a number match alone is enough.
	 */
	@Override
	public boolean equals(Object o) {
		Contact c = (Contact) o;
		if (c != null) {
			boolean numberCheck = false;
			if(phoneNumber!=null && c.getPhoneNumber()!=null
					&& PhoneNumberUtils.compare(this.phoneNumber, c.getPhoneNumber())){
				numberCheck = true;
			}
			else if(contentPhone!=null && c.getContent_phone()!=null
					&& PhoneNumberUtils.compare(this.contentPhone, c.getContent_phone())){
				numberCheck = true;
			}
			// Example: same number and same date, call flags 1 and 0, SMS flags both 1; the call
			// test fails and the SMS test returns true.
			if(date != null && c.getDate()!= null){
				if (numberCheck && this.date.equalsIgnoreCase(c.getDate())
						&& this.isBolckCall == 1 && c.isBolckCall == 1) {
					return true;
				} else if (numberCheck && this.date.equalsIgnoreCase(c.getDate())
						&& this.isBolckSMS == 1 && c.isBolckSMS == 1) {
					return true;
				} else if (numberCheck && this.date.equalsIgnoreCase(c.getDate())
						&& this.isBolckContent() == 1 && c.isBolckContent() == 1) {
					return true;
				}
			}else if(numberCheck)
			{
				return true;
			}
			
			// Reached when the dates are both present but differ, no flag pair is 1 on both sides,
			// or the numbers did not match.
			return false;
		} else
			return super.equals(o);
	}

	/**
	 * equals matches numbers loosely (PhoneNumberUtils.compare, or the content number instead),
	 * so no field hashes alike for every equal pair; one value for all keeps hashing consistent.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

}
