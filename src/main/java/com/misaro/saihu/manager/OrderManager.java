/*
 * Fetches, deletes and requests invoices for the user's trades with phone and token. The list
 * reply becomes an OrderList, and the delete and invoice calls succeed with a null obj.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.model.OrderList;
import com.misaro.saihu.util.Constant.MsgWhat;

import org.json.JSONArray;

public class OrderManager {
    private static OrderManager ourInstance = new OrderManager();

    public static OrderManager getInstance() {
        return ourInstance;
    }

    private OrderManager() {

    }

    public void getOrderList(Handler handler) {
        HttpHelper.post("/trade/list", handler, MsgWhat.GET_ORDER_LIST_SUCCESS, MsgWhat.GET_ORDER_LIST_FAILED, (obj, result) -> {
            OrderList list = new OrderList();
            // A reply without "trades" succeeds with an empty OrderList.
            JSONArray array = obj.optJSONArray("trades");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each entry is read as a string and parsed by GoodsManager. Entries it returns
                // null for are skipped, so the list can be shorter than the array.
                OrderDetail detail = GoodsManager.getInstance().parseOrderDetail(array.getString(i));
                if (detail != null) {
                    list.orderDetailArrayList.add(detail);
                }
            }
            return list;
        }, HttpHelper.auth());
    }

    public void deleteOrder(int id, Handler handler) {
        HttpHelper.post("/trade/delete", handler, MsgWhat.DELETE_ORDER_SUCCESS, MsgWhat.DELETE_ORDER_FAILED,
                null, HttpHelper.auth("id", String.valueOf(id)));
    }

    /**
     * json is sent unchanged as the "invoice" parameter.
     */
    public void blagInvoice(String json, Handler handler) {
        HttpHelper.post("/trade/invoice", handler, MsgWhat.BLAG_INVOICE_SUCCESS, MsgWhat.BLAG_INVOICE_FAILED,
                null, HttpHelper.auth("invoice", json));
    }
}
