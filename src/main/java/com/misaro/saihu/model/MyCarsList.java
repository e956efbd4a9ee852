/*
 * Gson wrapper that maps the JSON array "cars" onto a list of MyCarModel.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyCarsList {

    @SerializedName("cars")
    public ArrayList<MyCarModel> myCarModels = new ArrayList<>();
}
