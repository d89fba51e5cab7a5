/*
 * Notification record: id, type, description, target object id, countries, two time strings and a
 * name. toString encodes it to JSON using the Type from getFlType. The copy constructor copies
 * each field through the setters. The chained setters let a notification be built in one
 * expression.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Notify {
    private String id;
    /**
     * Defaults are type "normal" and empty times; any field missing from decoded JSON or from a
     * null copy source keeps them.
     */
    private String type = "normal";
    private String description;
    private String objectId;
    private String countries;
    private String time = "";
    private String timeOrigin = "";
    private String name;

    public Notify() {}

    /**
     * Copies field by field; all fields are Strings, so the copy and the source share no mutable
     * state. A null source leaves a default Notify.
     */
    public Notify(Notify notify) {
        if (notify != null) {
            setId(notify.getId());
            setType(notify.getType());
            setDescription(notify.getDescription());
            setObjectId(notify.getObjectId());
            setCountries(notify.getCountries());
            setTime(notify.getTime());
            setTimeOrigin(notify.getTimeOrigin());
            setName(notify.getName());
        }
    }

    /**
     * TypeToken subclass whose Type toString hands to Gson.
     */
    public static Type getFlType() {
        return new TypeToken<Notify>() {}.getType();
    }

    public String getCountries() {
        return countries;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTime() {
        return time;
    }

    public String getTimeOrigin() {
        return timeOrigin;
    }

    public String getType() {
        return type;
    }

    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Builds a new Gson on each call and encodes every field.
     */
    public String toString() {
        return new Gson().toJson(this, Notify.getFlType());
    }
}
