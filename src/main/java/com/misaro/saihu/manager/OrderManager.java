package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.model.OrderList;

import org.json.JSONArray;

public class OrderManager {
    private static OrderManager ourInstance = new OrderManager();

    public static OrderManager getInstance() {
        return ourInstance;
    }

    private OrderManager() {

    }

    public void getOrderList(Handler handler) {
        HttpHelper.post("/trade/list", handler, 20539, 20538, (obj, result) -> {
            OrderList list = new OrderList();
            JSONArray array = obj.optJSONArray("trades");
            for (int i = 0; array != null && i < array.length(); i++) {
                OrderDetail detail = GoodsManager.getInstance().parseOrderDetail(array.getString(i));
                if (detail != null) {
                    list.orderDetailArrayList.add(detail);
                }
            }
            return list;
        }, HttpHelper.auth());
    }

    public void deleteOrder(int id, Handler handler) {
        HttpHelper.post("/trade/delete", handler, 20547, 20546, null, HttpHelper.auth("id", String.valueOf(id)));
    }

    public void blagInvoice(String json, Handler handler) {
        HttpHelper.post("/trade/invoice", handler, 20571, 20570, null, HttpHelper.auth("invoice", json));
    }
}
