/*
 * Gson wrapper that maps the JSON array "slides" onto a list of Slider.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Sliders {

    @SerializedName("slides")
    public ArrayList<Slider> sliders = new ArrayList<>();

}
