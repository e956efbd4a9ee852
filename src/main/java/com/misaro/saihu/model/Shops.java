/*
 * Gson wrapper that maps the JSON array "shops" onto a list of Shop.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Shops {
    @SerializedName("shops")
    public ArrayList<Shop> shopArrayList = new ArrayList<>();
}
