/*
 * Fetches the car catalogue in steps: brands, the models of a brand, the volumes of a model, the
 * SKUs of a volume, then one SKU's detail. Each reply is parsed by Gson and delivered to the
 * Handler, and none of these calls sends auth. It also keeps a shopping cart in memory in this
 * singleton, where every caller of getInstance shares it.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Brands;
import com.misaro.saihu.model.Cars;
import com.misaro.saihu.model.GoodsDetail;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.model.Skus;
import com.misaro.saihu.model.Volumes;
import com.misaro.saihu.util.Constant.MsgWhat;

import java.util.ArrayList;
import java.util.Iterator;

public class CarManager {
    private static CarManager ourInstance = new CarManager();

    public static CarManager getInstance() {
        return ourInstance;
    }

    private CarManager() {

    }

    /**
     * Lives only as long as this instance. getShoppingCart hands out this very list, so changes a
     * caller makes to it change the cart.
     */
    private ArrayList<ShoppingcartItem> shoppingCart = new ArrayList<>();

    public void getBrands(Handler handler) {
        HttpHelper.post("/car/brands", handler, MsgWhat.GET_BRANDS_SUCCESS, MsgWhat.GET_BRANDS_FAILED,
                HttpHelper.gson(null, Brands.class));
    }

    public void getCarType(int brandId, Handler handler) {
        HttpHelper.post("/car/models", handler, MsgWhat.GET_CARS_SUCCESS, MsgWhat.GET_CARS_FAILED,
                HttpHelper.gson(null, Cars.class), "brandId", String.valueOf(brandId));
    }

    public void getVolumes(int modelId, Handler handler) {
        HttpHelper.post("/car/volumes", handler, MsgWhat.GET_VOLUMES_SUCCESS, MsgWhat.GET_VOLUMES_FAILED,
                HttpHelper.gson(null, Volumes.class), "modelId", String.valueOf(modelId));
    }

    public void getSkusFromVolume(int volumeId, Handler handler) {
        HttpHelper.post("/sku/list", handler, MsgWhat.GET_SKUS_SUCCESS, MsgWhat.GET_SKUS_FAILED,
                HttpHelper.gson(null, Skus.class), "volumeId", String.valueOf(volumeId));
    }

    public void getGoodsDetail(int skuId, Handler handler) {
        // Only the reply's "sku" member is parsed into GoodsDetail.
        HttpHelper.post("/sku/detail", handler, MsgWhat.GET_SKU_DETAIL_SUCCESS, MsgWhat.GET_SKU_DETAIL_FAILED,
                HttpHelper.gson("sku", GoodsDetail.class), "skuId", String.valueOf(skuId));
    }

    /**
     * Merges by goodsId. Adding 2 of goods 7 to a cart holding 3 of goods 7 gives one row with
     * buyNum 5. Price and the other fields of an existing row are not refreshed.
     */
    public void addToShoppingcast(GoodsDetail goodsDetail, int num) {
        for (ShoppingcartItem item : shoppingCart) {
            if (item.goodsId == goodsDetail.id) {
                item.buyNum += num;
                return;
            }
        }
        ShoppingcartItem item = new ShoppingcartItem();
        item.goodsId = goodsDetail.id;
        item.fullName = goodsDetail.allName;
        item.title = goodsDetail.title;
        // icon holds comma-separated entries and only the first is kept, so "a.jpg,b.jpg" gives
        // "a.jpg".
        item.iconUrl = goodsDetail.icon == null ? null : goodsDetail.icon.split(",")[0];
        item.price = goodsDetail.price;
        item.youhui = goodsDetail.priceFirstDiscount;
        item.buyNum = num;
        shoppingCart.add(item);
    }

    public void deleteShoppingCart(ArrayList<ShoppingcartItem> items) {
        // Walks a copy of items so that passing getShoppingCart() itself works. Removing from the
        // cart while the outer loop iterates over it would otherwise throw
        // ConcurrentModificationException.
        for (ShoppingcartItem removed : new ArrayList<>(items)) {
            // Removes every row with that goodsId, through the iterator so removal during the walk
            // is allowed.
            for (Iterator<ShoppingcartItem> it = shoppingCart.iterator(); it.hasNext(); ) {
                if (it.next().goodsId == removed.goodsId) {
                    it.remove();
                }
            }
        }
    }

    public ArrayList<ShoppingcartItem> getShoppingCart() {
        return shoppingCart;
    }
}
