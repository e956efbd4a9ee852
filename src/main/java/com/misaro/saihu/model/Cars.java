/*
 * Gson wrapper that maps the JSON array "models" onto a list of Car.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cars {
    @SerializedName("models")
    public ArrayList<Car> carArrayList = new ArrayList<>();
}
