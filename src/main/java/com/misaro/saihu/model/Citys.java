/*
 * Gson wrapper that maps the JSON array "citys" onto a list of City.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Citys {
    @SerializedName("citys")
    public ArrayList<City> cities = new ArrayList<>();
}
