/*
 * One cart row built by CarManager.addToShoppingcast. buyNum is the quantity, and price and youhui
 * are copied from the goods' price and priceFirstDiscount.
 */
package com.misaro.saihu.model;

import java.io.Serializable;

public class ShoppingcartItem implements Serializable {
    public int goodsId;
    public String fullName;
    public String title;
    public String iconUrl;
    public double price;
    public int buyNum;
    public double youhui;

    public int getGoodsId() {
        return goodsId;
    }

    public double getPrice() {
        return price;
    }
}
