/*
 * One order read by Gson: amount, payment, invoice and delivery state, the shop, the buyer's
 * address and car, and the dates. Each field is filled from the key in its annotation, and skus
 * and details are matched by their own names.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail extends Model {


    @SerializedName("amount")
    public double amount;

    /**
     * createdDate, reDate and lastDate are longs read directly from JSON numbers.
     */
    @SerializedName("createdDate")
    public long createdDate;

    @SerializedName("prepayId")
    public String prepayId;

    @SerializedName("icon")
    public String icon;
    @SerializedName("skuName")
    public String skuName = "";

    @SerializedName("price")
    public double price;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("skuId")
    public int skuId;

    @SerializedName("payStatus")
    public int payStatus;

    @SerializedName("invoiceStatus")
    public int invoiceStatus;

    @SerializedName("invoiceNeed")
    public int invoiceNeed;

    @SerializedName("num")
    public int num;

    @SerializedName("wuliuStatus")
    public int wuliuStatus;

    @SerializedName("source")
    public String source;

    @SerializedName("shopId")
    public int shopId;



    @SerializedName("city")
    public String city;

    @SerializedName("address")
    public String address;

    @SerializedName("userId")
    public int userId;

    @SerializedName("dstatus")
    public int dstatus;


    @SerializedName("reDate")
    public long reDate; // 预约日期: the day chosen on the order form (YuyueActivity)

    @SerializedName("lastDate")
    public long lastDate;

    @SerializedName("province")
    public String province;

    @SerializedName("wuliuName")
    public String wuliuName;
    @SerializedName("wuliuSN")
    public String wuliuSN = "";

    @SerializedName("wuliuPhone")
    public String wuliuPhone;

    @SerializedName("wuliuCarriagerPay")
    public int wuliuCarriagerPay;

    @SerializedName("invoiceSN")
    public String invoiceSN = "";

    @SerializedName("userName")
    public String userName;



    @SerializedName("userCarId")
    public int userCarId;

    @SerializedName("userCarName")
    public String userCarName;

    public String skus;

    /**
     * Starts empty and holds the per-item lines of the order.
     */
    public ArrayList<Detail> details = new ArrayList<>();

    /**
     * Detail is a non-static inner class, so building one outside Gson needs an OrderDetail
     * instance, as in order.new Detail().
     */
    public class Detail  implements Serializable {
        public String icon;
        public String skuName;
        public double price;
        public int num;
        public int skuId;

    }

}
