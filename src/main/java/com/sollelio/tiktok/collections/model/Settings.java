/*
 * Holds a country, a page id and a list of Ring entries. The list starts empty, and getRingtones
 * returns whatever list setRingtones last stored.
 */
package com.sollelio.tiktok.collections.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
	private String country;
	/**
	 * Has no setter here, so it stays null unless it is filled by other means.
	 */
	private String pageId;
	private List<Ring> ringtones = new ArrayList<>();

	public Settings(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public String getPageId() {
		return pageId;
	}

	public List<Ring> getRingtones() {
		return ringtones;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setRingtones(List<Ring> ringtones) {
		this.ringtones = ringtones;
	}
}
