/*
 * Holds one delivery address, built from a JSON object by the constructor and turned back into
 * JSON by toJson. The JSON key "id" maps to addressId and "address" maps to detail. toJson also
 * adds the current user's id from FusionField.userInfo, so that must be set before it is called.
 */
package com.misaro.saihu.model;

import com.misaro.saihu.util.FusionField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo implements Serializable {

    public String addressId;
    public String province; // 省份
    public String city; // 城市
    public String name; // 名字
    public String phone; // 手机号
    public String detail; // 详细地址
    /**
     * Read from JSON by the constructor, but toJson never writes it back.
     */
    public boolean active;

    public AddressInfo(){}

    /**
     * optString gives an empty string for a missing key, so every string field built here is
     * non-null and toJson writes all of them; only fields left null after the empty constructor
     * are omitted.
     */
    public AddressInfo(JSONObject jsonObject) {
        addressId = jsonObject.optString("id");
        city = jsonObject.optString("city");
        province = jsonObject.optString("province");
        name = jsonObject.optString("name");
        phone = jsonObject.optString("phone");
        detail = jsonObject.optString("address");
        active = jsonObject.optBoolean("active");
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try{
            if (addressId != null){
                jsonObject.put("id",addressId);
            }
            // Written unconditionally; if FusionField.userInfo is null this throws a
            // NullPointerException, which the JSONException handler below does not catch.
            jsonObject.put("userId",FusionField.userInfo.userId);
            if (province != null){
                jsonObject.put("province",province);
            }
            if (city != null){
                jsonObject.put("city",city);
            }
            if (name != null){
                jsonObject.put("name",name);
            }
            if (phone != null){
                jsonObject.put("phone",phone);
            }
            if (detail != null){
                jsonObject.put("address",detail);
            }
        }catch (JSONException e){
            // A failed put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
