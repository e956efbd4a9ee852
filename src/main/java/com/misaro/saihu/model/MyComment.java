/*
 * A review in the user's own list, read by Gson. It mirrors Comment field for field, except that
 * it adds userIcon and has no skuId.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class MyComment extends Model{

    @SerializedName("userIcon")
    public String userIcon;
    @SerializedName("title")
    public String title;
    @SerializedName("tradeId")
    public int tradeId;
    @SerializedName("contextShop")
    public String contextShop;
    @SerializedName("contextSku")
    public String contextSku;
    /**
     * The score fields are doubles, as in Comment, so fractional ratings survive parsing.
     */
    @SerializedName("score")
    public double score;
    @SerializedName("score1")
    public double score1;
    @SerializedName("score2")
    public double score2;
    @SerializedName("score3")
    public double score3;
    @SerializedName("score4")
    public double score4;
    @SerializedName("scoreShop")
    public double scoreShop;
    @SerializedName("shopId")
    public int shopId;
    @SerializedName("userId")
    public int userId;
    @SerializedName("userName")
    public String userName;
}
