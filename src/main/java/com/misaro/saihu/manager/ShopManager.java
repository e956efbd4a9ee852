/*
 * Shop lookups: the city list, shops in a city, one shop's detail, its comments, and whether the
 * user's next order at a shop is the first. The lookups pass a caller-given phone with no token.
 * Only the first-order check uses auth(). Replies are Gson-parsed into model classes before
 * reaching the Handler.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Citys;
import com.misaro.saihu.model.Comments;
import com.misaro.saihu.model.ShopDetail;
import com.misaro.saihu.model.Shops;
import com.misaro.saihu.util.Constant.MsgWhat;

public class ShopManager {
    private static ShopManager ourInstance = new ShopManager();

    public static ShopManager getInstance() {
        return ourInstance;
    }

    private ShopManager() {

    }

    public void getCitys(String phone, Handler handler) {
        HttpHelper.post("/city/list", handler, MsgWhat.GET_CITYS_SUCCESS, MsgWhat.GET_CITYS_FAILED,
                HttpHelper.gson(null, Citys.class), "phone", phone);
    }

    public void getShopList(String phone, int cityId, Handler handler) {
        // cityId is sent as its decimal string, so 5 goes out as "5".
        HttpHelper.post("/shop/list", handler, MsgWhat.GET_SHOPLIST_SUCCESS, MsgWhat.GET_SHOPLIST_FAILED,
                HttpHelper.gson(null, Shops.class), "phone", phone, "cityId", String.valueOf(cityId));
    }

    public void getShopDetail(String phone, int shopId, Handler handler) {
        // Only the reply's "shop" member is parsed into ShopDetail.
        HttpHelper.post("/shop/detail", handler, MsgWhat.GET_SHOP_DETAIL_SUCCESS, MsgWhat.GET_SHOP_DETAIL_FAILED,
                HttpHelper.gson("shop", ShopDetail.class), "phone", phone, "shopId", String.valueOf(shopId));
    }

    public void getShopComments(int shopId, Handler handler) {
        HttpHelper.post("/shop/comments", handler, MsgWhat.GET_SHOP_COMMENTS_SUCCESS, MsgWhat.GET_SHOP_COMMENTS_FAILED,
                HttpHelper.gson(null, Comments.class), "shopId", String.valueOf(shopId));
    }

    public void checkShopFirstOrder(int shopId, final Handler handler) {
        // isFirst true gives success with a null obj. false sends the failure message itself and
        // returns HANDLED so no success follows. A missing or non-boolean "isFirst" throws and
        // also ends as the failure message with a null obj.
        HttpHelper.post("/shop/isFirst", handler, MsgWhat.CHECK_SHOP_IS_FIRST_SUCCESS, MsgWhat.CHECK_SHOP_IS_FIRST_FAILED, (obj, result) -> {
            if (obj.getBoolean("isFirst")) {
                return null;
            }
            HttpHelper.send(handler, MsgWhat.CHECK_SHOP_IS_FIRST_FAILED, null);
            return HttpHelper.HANDLED;
        }, HttpHelper.auth("shopId", String.valueOf(shopId)));
    }
}
