/*
 * Holds two strings, topCountries and topDevices, which Gson fills from JSON keys of the same
 * names. As a Parcelable, instances can be passed between Android components through the Parcel
 * methods below.
 */
package com.sollelio.tiktok.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassifyUsers implements Parcelable{

    @SerializedName("topCountries")
    @Expose
    private String topCountries;
    @SerializedName("topDevices")
    @Expose
    private String topDevices;


    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    protected ClassifyUsers(Parcel in) {
        topCountries = in.readString();
        topDevices = in.readString();
    }

    public String getTopCountries() {
        return topCountries;
    }

    public String getTopDevices() {
        return topDevices;
    }

    public void setTopCountries(String topCountries) {
        this.topCountries = topCountries;
    }

    public void setTopDevices(String topDevices) {
        this.topDevices = topDevices;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topCountries);
        dest.writeString(topDevices);
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel; newArray only
     * allocates an empty typed array.
     */
    public static final Creator<ClassifyUsers> CREATOR = new Creator<ClassifyUsers>() {
        @Override
        public ClassifyUsers createFromParcel(Parcel in) {
            return new ClassifyUsers(in);
        }

        @Override
        public ClassifyUsers[] newArray(int size) {
            return new ClassifyUsers[size];
        }
    };
}
