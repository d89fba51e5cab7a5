/*
 * Data model for a collection: id, name, hashtag, notification title and image URL, filled by Gson
 * through reflection. getListType and getType give Gson the generic Types for decoding a list or a
 * single item, and toString encodes back to JSON. Two collections are equal when either their id
 * or their hashtag matches.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {
    private String id;
    private String name;
    private String hashtag;
    private String ntfTitle;
    public String url;

    public static Type getListType() {
        // The anonymous TypeToken subclass keeps the argument List<Collection> at runtime, which a
        // plain Class object cannot carry.
        return new TypeToken<List<Collection>>() {}.getType();
    }

    public static Type getType() {
        return new TypeToken<Collection>() {}.getType();
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance returns true without comparing fields.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Collection) {
            // One matching field is enough. Ids "a" and "b" that both carry hashtag "#x" compare
            // equal.
            return id.equals(((Collection) obj).id) || hashtag.equals(((Collection) obj).hashtag);
        }
        return false;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNtfTitle() {
        return ntfTitle;
    }

    public String getUrlImg() {
        return url;
    }

    /**
     * Two equal collections may share only their id or only their hashtag, so no field gives them
     * the same hash; all collections share one.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public Collection setHashtag(String hashtag) {
        this.hashtag = hashtag;
        return this;
    }

    public Collection setId(String id) {
        this.id = id;
        return this;
    }

    public Collection setName(String name) {
        this.name = name;
        return this;
    }

    public void setNtfTitle(String ntfTitle) {
        this.ntfTitle = ntfTitle;
    }

    /**
     * Builds a new Gson on each call and encodes every field.
     */
    public String toString() {
        return new Gson().toJson(this, Collection.getType());
    }
}
