/*
 * One slide read by Gson: an image with its index and type, plus fields for an HTML link and for a
 * product given by skuId, volumeId and allName.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class Slider {

    @SerializedName("img")
    public String img;
    @SerializedName("index")
    public int index;
    @SerializedName("type")
    public String type;
    @SerializedName("htmlUrl")
    public String htmlUrl;
    /**
     * skuId is a String here, while the other classes read skuId as an int.
     */
    @SerializedName("skuId")
    public String skuId;

    /**
     * The JSON key is spelled "valumeId"; Gson matches the annotation, not the field name.
     */
    @SerializedName("valumeId")
    public int volumeId;

    @SerializedName("allName")
    public String allName;
}
