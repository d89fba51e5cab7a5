/*
 * Models a ringtone that may be remote (url) or local (file), together with its favorite, loading,
 * playback and VIP state. Chained setters return this so that a value can be built in one
 * expression, as newRingtone does. Identity rests on a cached hash of the url, which falls back to
 * the file path. toString and clone both go through Gson, so every field, including transient
 * playback state, is carried into the JSON.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Ringtone {
	/**
	 * Values for vipNumber; each new ringtone starts at CONTENT_NORMAL.
	 */
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_VIP_1 = 1;
	public static final int CONTENT_VIP_2 = 2;
	private String id = "";
	private String name = "";
	private String url = "";
	private String file = "";
	private String count = "0";
	private boolean online = true;
	/**
	 * Zero means the hash has not been computed yet, and getHash fills it in on first use.
	 */
	private int hash = 0;
	private Integer index = 0;
	private boolean isFavorite = false;

	private int duration = 0;
	/**
	 * Stays -1 until setCurrentPosition is called.
	 */
	private int currentPosition = -1;
	private boolean isLoading = false;
	/**
	 * Stays -1 until loading starts; it then holds a start timestamp, and later the elapsed time
	 * in milliseconds.
	 */
	private long loadingTime = -1;
	private int vipNumber = CONTENT_NORMAL;


	public Ringtone() {
	}

	public Ringtone(String name, String url) {
		this.name = name;
		this.url = url;
	}

	/**
	 * Two ringtones count as equal when any one of identity, hash, url or a non-empty id matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			return true;
		} else if (o instanceof Ringtone) {
			// Calling getHash on both sides can fill in url and hash on each object as a side
			// effect.
			if (getHash() == ((Ringtone) o).getHash()) {
				return true;
			} else if (url.equals(((Ringtone) o).url)) {
				return true;
			} else if (!getId().isEmpty() && getId().equals(((Ringtone) o).getId())) {
				return true;
			}
		}
		return false;
	}

	public Ringtone favorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
		return this;
	}

	public boolean favorite() {
		return isFavorite;
	}

	public Ringtone file(String file) {
		this.file = file;
		return this;
	}

	public String getCount() {
		return count;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public int getDuration() {
		return duration;
	}

	public String getFile() {
		return file;
	}

	public int getHash() {
		// A url whose hashCode is 0 is recomputed on each call, and hashCode then falls back to
		// identity.
		if (hash == 0) {
			hash = getUrl().hashCode();
		}
		return hash;
	}

	public String getId() {
		return id;
	}

	public Integer getIndex() {
		return index;
	}

	public long getLoadingTime() {
		return loadingTime;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		// Copies file into url the first time the url is empty or null, so later calls return that
		// same value.
		if (url == null || url.isEmpty()) {
			url = file;
		}
		return url;
	}

	public int getVipNumber() {
		return vipNumber;
	}

	@Override
	public int hashCode() {
		// Follows getHash, so equal urls give equal hash codes.
		if (getHash() != 0) {
			return getHash();
		}
		return super.hashCode();
	}

	public Ringtone id(String id) {
		this.id = id;
		return this;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isRingtone() {
		// True when either url or file is non-empty.
		return !(url == null || url.isEmpty()) || !(file == null || file.isEmpty());
	}

	public Ringtone name(String name) {
		this.name = name;
		return this;
	}

	public Ringtone online(boolean online) {
		this.online = online;
		return this;
	}

	public Ringtone setCount(String count) {
		this.count = count;
		return this;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Ringtone setFile(String file) {
		this.file = file;
		// Unlike file(String), this marks the ringtone as offline.
		this.online = false;
		return this;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Ringtone setIndex(int index) {
		this.index = index;
		return this;
	}

	public Ringtone setLoading(boolean loading) {
		// Starting stores the current time. Stopping turns that timestamp into the elapsed time,
		// for example a start at 1000 ms and a stop at 1500 ms leave 500.
		if (loading) {
			loadingTime = System.currentTimeMillis();
		} else if (loadingTime > 0) {
			loadingTime = System.currentTimeMillis() - loadingTime;
		}
		isLoading = loading;
		return this;
	}

	public void setLoadingTime(long loadingTime) {
		this.loadingTime = loadingTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setVipNumber(int vipNumber) {
		this.vipNumber = vipNumber;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this, getType());
	}

	public static Type getListType() {
		return new TypeToken<List<Ringtone>>(){}.getType();
	}

	public static Type getType() {
		return new TypeToken<Ringtone>(){}.getType();
	}

	public static Ringtone newRingtone(String id, String name, String url) {
		return new Ringtone(name, url).id(id).online(true);
	}

	@Override
	public Ringtone clone() {
		// Copies through a JSON round-trip, then carries the hash over so the copy hashes and
		// compares the same as the source.
		Ringtone ringtone = new Gson().fromJson(toString(), Ringtone.class);
		ringtone.hash = hashCode();
		return ringtone;
	}
}
