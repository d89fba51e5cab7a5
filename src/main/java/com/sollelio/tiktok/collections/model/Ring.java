/*
 * Holds one ring entry's id, name, path, countdown and like count, all as strings that default to
 * empty or "0"; it has getters only.
 */
package com.sollelio.tiktok.collections.model;

public class Ring {
	private String id = "";
	private String name = "";
	private String path = "";
	private String countDown = "0";
	private String like = "0";

	public String getCountDown() {
		return countDown;
	}

	public String getId() {
		return id;
	}

	public String getLike() {
		return like;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
