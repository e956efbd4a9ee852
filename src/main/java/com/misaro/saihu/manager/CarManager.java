package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Brands;
import com.misaro.saihu.model.Cars;
import com.misaro.saihu.model.GoodsDetail;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.model.Skus;
import com.misaro.saihu.model.Volumes;

import java.util.ArrayList;
import java.util.Iterator;

public class CarManager {
    private static CarManager ourInstance = new CarManager();

    public static CarManager getInstance() {
        return ourInstance;
    }

    private CarManager() {

    }

    private ArrayList<ShoppingcartItem> shoppingCart = new ArrayList<>();

    public void getBrands(Handler handler) {
        HttpHelper.post("/car/brands", handler, 20515, 20514, HttpHelper.gson(null, Brands.class));
    }

    public void getCarType(int brandId, Handler handler) {
        HttpHelper.post("/car/models", handler, 20517, 20516, HttpHelper.gson(null, Cars.class),
                "brandId", String.valueOf(brandId));
    }

    public void getVolumes(int modelId, Handler handler) {
        HttpHelper.post("/car/volumes", handler, 20519, 20518, HttpHelper.gson(null, Volumes.class),
                "modelId", String.valueOf(modelId));
    }

    public void getSkusFromVolume(int volumeId, Handler handler) {
        HttpHelper.post("/sku/list", handler, 20523, 20522, HttpHelper.gson(null, Skus.class),
                "volumeId", String.valueOf(volumeId));
    }

    public void getGoodsDetail(int skuId, Handler handler) {
        HttpHelper.post("/sku/detail", handler, 20545, 20544, HttpHelper.gson("sku", GoodsDetail.class),
                "skuId", String.valueOf(skuId));
    }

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
        item.iconUrl = goodsDetail.icon == null ? null : goodsDetail.icon.split(",")[0];
        item.price = goodsDetail.price;
        item.youhui = goodsDetail.priceFirstDiscount;
        item.buyNum = num;
        shoppingCart.add(item);
    }

    public void deleteShoppingCart(ArrayList<ShoppingcartItem> items) {
        for (ShoppingcartItem removed : new ArrayList<>(items)) {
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
