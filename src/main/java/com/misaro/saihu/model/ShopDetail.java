/*
 * Full record for one shop, read by Gson. It repeats the fields of Shop except level, adds
 * contextUrl, reads the scores as floats, and carries the first comments under "indexComments".
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopDetail extends Model {


    @SerializedName("name")
    public String name;
    @SerializedName("phone")
    public String phone;
    @SerializedName("address")
    public String address;

    @SerializedName("icon")
    public String icon;
    @SerializedName("cityId")
    public int cityId;
    @SerializedName("businessTime")
    public String businessTime;

    @SerializedName("lbs")
    public String lbs;

    @SerializedName("contextUrl")
    public String contextUrl;
    @SerializedName("city")
    public String city;
    @SerializedName("county")
    public String county;
    @SerializedName("commentNum")
    public int commentNum;


    /**
     * Floats here, unlike the int scores in Shop.
     */
    @SerializedName("score")
    public float score;
    @SerializedName("score1")
    public float score1;
    @SerializedName("score2")
    public float score2;
    @SerializedName("score3")
    public float score3;
    /**
     * Starts as an empty list and is replaced when "indexComments" is present.
     */
    @SerializedName("indexComments")
    public ArrayList<Comment> commentArrayList = new ArrayList<>();

}
