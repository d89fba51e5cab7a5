/*
 * Describes a ringtone chosen for cutting, identified by id and by a remote url or a local file
 * path. Equality matches on the url or the id, so lists can find an entry through either one. Gson
 * supplies toString and the Type objects that callers need to deserialize single values and lists.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RingtoneToCut {
    private String id = "";
    private String name = "";
    private String url = "";
    private String file = "";

    /**
     * The file starts empty, so newRingtone sets it through file().
     */
    public RingtoneToCut(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /**
     * Equal on identity, equal url, or equal id; a null url matches no url.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        } else if (o instanceof RingtoneToCut) {
            if (this.url != null && this.url.equals(((RingtoneToCut) o).url)) {
                return true;
            } else if (getId().equals(((RingtoneToCut) o).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two equal instances may share only their url or only their id, so no field gives them the
     * same hash; all instances share one.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public RingtoneToCut file(String file) {
        this.file = file;
        return this;
    }

    public String getFile() {
        return file;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        // When the url is empty or null, file is copied into url and returned on this and every
        // later call.
        if (url == null || url.isEmpty()) {
            url = file;
        }
        return url;
    }

    public boolean isRingtone() {
        // True when either url or file is non-empty.
        return !(url == null || url.isEmpty()) || !(file == null || file.isEmpty());
    }

    public RingtoneToCut name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Does the same as file(String); this class has no online flag to clear.
     */
    public RingtoneToCut setFile(String file) {
        this.file = file;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, getType());
    }

    public static Type getListType() {
        return new TypeToken<List<RingtoneToCut>>(){}.getType();
    }

    public static Type getType() {
        return new TypeToken<RingtoneToCut>(){}.getType();
    }

    /**
     * Builds an instance with all four fields set, with path stored as file.
     */
    public static RingtoneToCut newRingtone(String id, String name, String url, String path) {
        return new RingtoneToCut(id, name, url).file(path);
    }
}
