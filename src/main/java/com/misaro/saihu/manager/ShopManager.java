package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Citys;
import com.misaro.saihu.model.Comments;
import com.misaro.saihu.model.ShopDetail;
import com.misaro.saihu.model.Shops;

public class ShopManager {
    private static ShopManager ourInstance = new ShopManager();

    public static ShopManager getInstance() {
        return ourInstance;
    }

    private ShopManager() {

    }

    public void getCitys(String phone, Handler handler) {
        HttpHelper.post("/city/list", handler, 20506, 20505, HttpHelper.gson(null, Citys.class), "phone", phone);
    }

    public void getShopList(String phone, int cityId, Handler handler) {
        HttpHelper.post("/shop/list", handler, 20521, 20520, HttpHelper.gson(null, Shops.class),
                "phone", phone, "cityId", String.valueOf(cityId));
    }

    public void getShopDetail(String phone, int shopId, Handler handler) {
        HttpHelper.post("/shop/detail", handler, 20549, 20548, HttpHelper.gson("shop", ShopDetail.class),
                "phone", phone, "shopId", String.valueOf(shopId));
    }

    public void getShopComments(int shopId, Handler handler) {
        HttpHelper.post("/shop/comments", handler, 20551, 20550, HttpHelper.gson(null, Comments.class),
                "shopId", String.valueOf(shopId));
    }

    public void checkShopFirstOrder(int shopId, final Handler handler) {
        HttpHelper.post("/shop/isFirst", handler, 20553, 20552, (obj, result) -> {
            if (obj.getBoolean("isFirst")) {
                return null;
            }
            HttpHelper.send(handler, 20552, null);
            return HttpHelper.HANDLED;
        }, HttpHelper.auth("shopId", String.valueOf(shopId)));
    }
}
