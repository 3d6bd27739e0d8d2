package com.drarilor.blocksms.smsblocker.data;

/**
 * One row of the "add from call log / SMS log" lists: a name and a number, stored as given.
 */
public class Item_Add {
	private String name;
	private String number;

	public Item_Add(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
