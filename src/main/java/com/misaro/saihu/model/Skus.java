/*
 * Gson wrapper that maps the JSON array "skus" onto a list of GoodsDetail.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Skus {
    @SerializedName("skus")
    public ArrayList<GoodsDetail> goodsDetailArrayList= new ArrayList<>();
}
