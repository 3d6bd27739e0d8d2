/*
 * Holds one settings row: an int img, a title and an int enable value, all set by the constructor,
 * each with a getter and setter.
 */
package com.drarilor.blocksms.smsblocker.data;

public class Setting {
	int img;
	String titleSetting;
	int enable;
	public Setting(int img, String titleSetting, int enable) {
		super();
		this.img = img;
		this.titleSetting = titleSetting;
		this.enable = enable;
	}
	public int getImg() {
		return img;
	}
	public void setImg(int img) {
		this.img = img;
	}
	public String getTitleSetting() {
		return titleSetting;
	}
	public void setTitleSetting(String titleSetting) {
		this.titleSetting = titleSetting;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
}
