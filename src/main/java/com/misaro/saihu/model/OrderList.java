/*
 * Gson wrapper that maps the JSON array "trades" onto a list of OrderDetail.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderList {
    @SerializedName("trades")
    public ArrayList<OrderDetail> orderDetailArrayList = new ArrayList<>();
}
