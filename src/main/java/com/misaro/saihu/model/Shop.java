/*
 * One shop in a list, read by Gson. It holds contact and address text, city and county, the lbs
 * string, opening hours, level, int scores and a comment count.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class Shop extends Model {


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
    @SerializedName("level")
    public int level;
    /**
     * score to score3 are ints here, whereas ShopDetail reads the same keys as floats.
     */
    @SerializedName("score")
    public int score;
    @SerializedName("score1")
    public int score1;
    @SerializedName("score2")
    public int score2;
    @SerializedName("score3")
    public int score3;
    @SerializedName("lbs")
    public String lbs;

    @SerializedName("city")
    public String city;
    @SerializedName("county")
    public String county;
    @SerializedName("commentNum")
    public int commentNum;
}
