/*
 * Sends order and discount requests over HTTP with the xUtils client and turns the JSON replies
 * into model objects. buyGoods posts the current phone, the token, a prepared trade string and the
 * user's shop id. It passes the returned trade to parseOrderDetail and reports the outcome to the
 * caller's Handler as a Message. discount posts the same credentials and rebuilds
 * FusionField.discountArray from the reply. Both methods read login state from FusionField, so it
 * must already be loaded, as BaseApplication.onCreate does.
 */
package com.misaro.saihu.manager;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.misaro.saihu.model.DiscountArray;
import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.util.Constant.HttpResultCode;
import com.misaro.saihu.util.Constant.MsgWhat;
import com.misaro.saihu.util.FusionField;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GoodsManager {
    /**
     * Created when the class is loaded, so getInstance needs no locking and always returns this
     * same object.
     */
    private static GoodsManager ourInstance = new GoodsManager();

    public static GoodsManager getInstance() {
        return ourInstance;
    }

    private GoodsManager() {

    }

    /**
     * Outcomes reach handler as follows. CREATE_ORDER_SUCCESS carries the parsed OrderDetail.
     * CREATE_ORDER_FAILED carries the server's resultMsg, or no object when the reply is not valid
     * JSON. HTTP_ERROR is sent on a transport failure. An empty reply sends nothing at all.
     */
    public void buyGoods(String addressId, String skuName,String trade, int skuId ,int usercarId
                         , int num, double amount, int discount, final Handler handler){

        RequestParams params = new RequestParams("http://saihu.example:8080/trade/add2");
        params.addBodyParameter("phone", FusionField.currentPhone);
        params.addBodyParameter("token", FusionField.token);
        params.addBodyParameter("trade", trade);
        // FusionField.userInfo must be set before this call, because its shopId is read directly
        // here.
        params.addBodyParameter("shopId", String.valueOf(FusionField.userInfo.shopId));

        Log.e("Create order",params.getUri());
        // The post is asynchronous, so buyGoods returns before any message is sent.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    LogUtil.e(result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        // resultCode is compared as a string, and only "0" counts as success. If
                        // resultCode or resultMsg is missing, a JSONException is thrown and
                        // handled by the catch below.
                        if(obj.getString("resultCode").equals("0")){
                            // detail is null when the trade value is empty or cannot be parsed,
                            // and the message is still CREATE_ORDER_SUCCESS in that case.
                            OrderDetail detail = parseOrderDetail(obj.getString("trade"));
                            handler.sendMessage(handler.obtainMessage(MsgWhat.CREATE_ORDER_SUCCESS,detail));
                        }else {
                            handler.sendMessage(handler.obtainMessage(MsgWhat.CREATE_ORDER_FAILED,obj.getString("resultMsg")));                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MsgWhat.CREATE_ORDER_FAILED);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error sends the generic HTTP_ERROR code rather than
                // CREATE_ORDER_FAILED, so callers need to handle both codes.
                handler.sendEmptyMessage(HttpResultCode.HTTP_ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns null for empty input or on any JSONException. Otherwise it returns a new OrderDetail
     * that copies every key present in the JSON; a field whose key is absent keeps its default
     * value.
     */
    public OrderDetail parseOrderDetail(String json){
        OrderDetail detail = null;
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject obj = new JSONObject(json);
                detail = new OrderDetail();
                // Each has() check only skips a missing key. A key that is present with the wrong
                // type makes get* throw, and then the whole result is discarded.
                if(obj.has("id")){
                    detail.id = obj.getInt("id");
                }
                if(obj.has("address")){
                    detail.address = obj.getString("address");
                }
                if(obj.has("amount")){
                    detail.amount = obj.getDouble("amount");
                }
                if(obj.has("createdDate")){
                    detail.createdDate = obj.getLong("createdDate");
                }
                if(obj.has("dstatus")){
                    detail.dstatus = obj.getInt("dstatus");
                }
                if(obj.has("invoiceNeed")){
                    detail.invoiceNeed = obj.getInt("invoiceNeed");
                }
                if(obj.has("lastDate")){
                    detail.lastDate = obj.getLong("lastDate");
                }
                if(obj.has("num")){
                    detail.num = obj.getInt("num");
                }
                if(obj.has("payStatus")){
                    detail.payStatus = obj.getInt("payStatus");
                }
                if(obj.has("price")){
                    detail.price = obj.getDouble("price");
                }
                if(obj.has("reDate")){
                    detail.reDate = obj.getLong("reDate");
                }
                if(obj.has("shopId")){
                    detail.shopId = obj.getInt("shopId");
                }
                if(obj.has("skuId")){
                    detail.skuId = obj.getInt("skuId");
                }
                if(obj.has("userCarId")){
                    detail.userCarId = obj.getInt("userCarId");
                }
                if(obj.has("userId")){
                    detail.userId = obj.getInt("userId");
                }
                if(obj.has("iconUrl")){
                    detail.icon = obj.getString("iconUrl");
                }
                if(obj.has("prepayId")){
                    detail.prepayId = obj.getString("prepayId");
                }
                if(obj.has("shopName")){
                    detail.shopName = obj.getString("shopName");
                }
                if(obj.has("skuName")){
                    detail.skuName = obj.getString("skuName");
                }
                if(obj.has("userCarName")){
                    detail.userCarName = obj.getString("userCarName");
                }
                if(obj.has("userName")){
                    detail.userName = obj.getString("userName");
                }
                if(obj.has("wuliuName")){
                    detail.wuliuName = obj.getString("wuliuName");
                }
                if(obj.has("wuliuPhone")){
                    detail.wuliuPhone = obj.getString("wuliuPhone");
                }
                if(obj.has("province")){
                    detail.province = obj.getString("province");
                }
                if(obj.has("city")){
                    detail.city = obj.getString("city");
                }
                // These fields use opt* readers, so a present value that is not a number becomes 0
                // instead of throwing, unlike the get* fields above.
                if(obj.has("wuliuCarriagerPay")) {
                    detail.wuliuCarriagerPay = obj.optInt("wuliuCarriagerPay");
                }
                if(obj.has("wuliuStatus")) {
                    detail.wuliuStatus = obj.optInt("wuliuStatus");
                }
                if(obj.has("wuliuSN")){
                    detail.wuliuSN = obj.optString("wuliuSN");
                }
                if(obj.has("invoiceSN")){
                    detail.invoiceSN = obj.optString("invoiceSN");
                }
                if(obj.has("invoiceStatus")){
                    detail.invoiceStatus = obj.optInt("invoiceStatus");
                }
                if(obj.has("skus")){
                    // The raw skus text is kept in detail.skus and is also parsed into Detail
                    // items, which are appended to detail.details in array order. Every element
                    // must have icon, skuName, num, skuId and price, or the whole parse fails.
                    detail.skus = obj.getString("skus");
                    // getString returns the JSON text even when skus is an inline array, so this
                    // parse works whether the server sends skus as a string or as an array.
                    JSONArray array = new JSONArray(detail.skus);
                    for(int i=0;i<array.length();i++){
                        // Detail is an inner class, so each item has to be created through the
                        // OrderDetail that owns it.
                        OrderDetail.Detail dt = detail.new Detail();
                        dt.icon = array.getJSONObject(i).getString("icon");
                        dt.skuName = array.getJSONObject(i).getString("skuName");
                        dt.num = array.getJSONObject(i).getInt("num");
                        dt.skuId = array.getJSONObject(i).getInt("skuId");
                        dt.price = array.getJSONObject(i).getDouble("price");

                        detail.details.add(dt);
                    }
                }
                if(obj.has("source")){
                    detail.source = obj.getString("source");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse error throws away the partly filled object, so callers never receive a
                // half-built order.
                detail = null;
            }
        }
        return detail;
    }

    /**
     * The reply only updates FusionField.discountArray. A transport error, bad JSON or a
     * resultCode other than "0" before the array is read leaves the earlier value in place. A JSON
     * error partway through the loop leaves a new array that is only partly filled.
     */
    public void discount(final Handler handler){

        RequestParams params = new RequestParams("http://saihu.example:8080/discount");
        params.addBodyParameter("phone", FusionField.currentPhone);
        params.addBodyParameter("token", FusionField.token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    LogUtil.e(result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        if(obj.getString("resultCode").equals("0")){
                            JSONArray array = obj.getJSONArray("discountVos");
                            // A fresh DiscountArray is created on each call, so entries from
                            // earlier calls never build up.
                            FusionField.discountArray = new DiscountArray();
                            for(int i=0;i < array.length();i++){
                                // Each coupon is added to the discountCoupon list and is also used
                                // as the key in discouts for its discount. For example,
                                // [{coupon:10,discount:1},{coupon:50,discount:5}] gives the list
                                // [10,50] and the entries 10→1 and 50→5.
                                FusionField.discountArray.discountCoupon.add(array.getJSONObject(i).getInt("coupon"));
                                FusionField.discountArray.discouts.put(array.getJSONObject(i).getInt("coupon"),array.getJSONObject(i).getInt("discount"));
                            }
                            // Reversing changes only the list, so [10,50] becomes [50,10]. The
                            // lookup from coupon to discount stays the same.
                            Collections.reverse(FusionField.discountArray.discountCoupon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
