/*
 * City id and name packed into a Parcelable so they can travel in Intents. SelectProvinceActivity
 * sends a list of them in "citylist" and reads one back from "cityInfo".
 */
package com.misaro.saihu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cityinfo implements Parcelable {
    public String id;
    public String city_name;

    public Cityinfo(String id, String city_name) {
        this.id = id;
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeString(id);
        dest.writeString(city_name);
    }

    public static final Creator<Cityinfo> CREATOR = new Creator<Cityinfo>() {
        @Override
        public Cityinfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills id and the
            // second fills city_name, mirroring writeToParcel.
            return new Cityinfo(in.readString(), in.readString());
        }

        @Override
        public Cityinfo[] newArray(int size) {
            return new Cityinfo[size];
        }
    };
}
