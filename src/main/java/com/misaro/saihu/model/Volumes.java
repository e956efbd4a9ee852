/*
 * Gson wrapper that maps the JSON array "volumes" onto a list of Volume.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Volumes {
    @SerializedName("volumes")
    public ArrayList<Volume> volumeArrayList = new ArrayList<>();
}
