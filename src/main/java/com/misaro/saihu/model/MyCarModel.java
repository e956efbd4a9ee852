/*
 * One car saved by a user, read by Gson. It links the user to a brand, models, volume and SKU by
 * int id, with display names and an icon.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class MyCarModel extends Model {

    @SerializedName("is_active")
    public int is_active;
    @SerializedName("allName")
    public String allName;
    @SerializedName("modelsId")
    public int modelsId;
    @SerializedName("brandId")
    public int brandId;
    @SerializedName("skuId")
    public int skuId;
    @SerializedName("volumeId")
    public int volumeId;
    @SerializedName("icon")
    public String icon;
    @SerializedName("userId")
    public int userId;
    @SerializedName("skuName")
    public String skuName;
    /**
     * createDate is a long, so large numeric timestamps fit.
     */
    @SerializedName("createDate")
    public long createDate;
}
