/*
 * One product (SKU) read by Gson: names and titles, scores, several price fields, unit, limits,
 * stock, package text, its volumeId, and the first comments shown with it under "indexComments".
 * iconUrl has no annotation, so Gson maps it from a key of the same name.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoodsDetail extends Model {


    @SerializedName("allName")
    public String allName;
    @SerializedName("title")
    public String title;
    @SerializedName("title2")
    public String title2;
    /**
     * score and score4 are ints here, unlike the double scores in Comment.
     */
    @SerializedName("score")
    public int score;
    @SerializedName("score4")
    public int score4;
    @SerializedName("afterSales")
    public String afterSales;
    @SerializedName("parameters")
    public String parameters;
    @SerializedName("commentNum")
    public int commentNum;
    /**
     * price, priceFirstDiscount, price1, price2 and priceOld are all read as doubles straight from
     * their JSON keys.
     */
    @SerializedName("price")
    public double price;
    @SerializedName("priceFirstDiscount")
    public double priceFirstDiscount;
    @SerializedName("price1")
    public double price1;
    @SerializedName("price2")
    public double price2;
    @SerializedName("priceOld")
    public double priceOld;

    @SerializedName("icon")
    public String icon;

    @SerializedName("intr")
    public String intr;
    @SerializedName("unit")
    public String unit;
    @SerializedName("maxValue")
    public int maxValue;
    @SerializedName("repertory")
    public int repertory;
    @SerializedName("packageList")
    public String packageList;
    @SerializedName("volumeId")
    public int volumeId;
    public ArrayList<String> iconUrl;

    /**
     * Starts as an empty list and is replaced by the parsed "indexComments" array when that key is
     * present.
     */
    @SerializedName("indexComments")
    public ArrayList<Comment> commentArrayList = new ArrayList<>();
}
