/*
 * Base of the Gson-read models: an int id taken from the JSON "id" key. Serializable so subclasses
 * can go into Intent extras.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model implements Serializable {
    @SerializedName("id")
    public int id;

    public int getId() {
        return id;
    }
}
