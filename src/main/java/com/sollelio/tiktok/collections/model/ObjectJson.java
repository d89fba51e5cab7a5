/*
 * Generic API response envelope holding a data list, a status and a message. Java erases T at
 * runtime, so getType maps each known element class to a TypeToken that fixes the type argument
 * for Gson.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectJson<T> {
    private List<T> data;
    private String status;
    private String message;

    /**
     * Compares classes with ==, so a subclass of a listed class falls through to ObjectJson<?>,
     * which gives Gson no element class.
     */
    public static Type getType(Class<?> clazz) {
        if (clazz == Category.class) {
            return new TypeToken<ObjectJson<Category>>() {}.getType();
        }

        if (clazz == Collection.class) {
            return new TypeToken<ObjectJson<Collection>>() {}.getType();
        }

        if (clazz == Ringtone.class) {
            return new TypeToken<ObjectJson<Ringtone>>(){}.getType();
        }

        if (clazz == Settings.class){
            return new TypeToken<ObjectJson<Settings>>(){}.getType();
        }

        if (clazz == Notify.class) {
            return new TypeToken<ObjectJson<Notify>>() {}.getType();
        }

        if (clazz == App.class) {
            return new TypeToken<ObjectJson<App>>() {}.getType();
        }

        if (clazz == Suggestion.class) {
            return new TypeToken<ObjectJson<Suggestion>>() {}.getType();
        }

        return new TypeToken<ObjectJson<?>>() {}.getType();
    }

    /**
     * Never returns null. A missing data array yields a fresh empty list each call, and items
     * added to that list are not kept in this object.
     */
    public List<T> getData() {
        return data == null ? new ArrayList<T>() : data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
