/*
 * Wraps the server's address calls for the signed-in user. Each method posts through HttpHelper
 * with the phone and token from auth(). The outcome arrives at the given Handler as one success or
 * failure message. List and default replies become AddressInfo objects, while set-default and
 * delete succeed with a null payload.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.AddressInfo;
import com.misaro.saihu.util.Constant.MsgWhat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AddressManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AddressManager ourInstance = new AddressManager();

    public static AddressManager getInstance() {
        return ourInstance;
    }

    private AddressManager() {

    }

    public void getAddressList(Handler handler) {
        HttpHelper.post("/address/list", handler, MsgWhat.GET_ADDRESSES_SUCCESS, MsgWhat.GET_ADDRESSES_FAILED, (obj, result) -> {
            ArrayList<AddressInfo> list = new ArrayList<>();
            JSONArray array = obj.optJSONArray("addresses");
            // A reply with no "addresses" array still succeeds, with an empty list, because the
            // null check ends the loop at once.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new AddressInfo(array.getJSONObject(i)));
            }
            return list;
        }, HttpHelper.auth());
    }

    public void getDefaultAddress(final Handler handler) {
        HttpHelper.post("/address/default", handler, MsgWhat.GET_DEFAULT_ADDRESS_SUCCESS, MsgWhat.GET_DEFAULT_ADDRESS_FAILED, (obj, result) -> {
            JSONObject address = obj.optJSONObject("address");
            if (address != null) {
                return new AddressInfo(address);
            }
            // A success reply without "address" is reported as GET_DEFAULT_ADDRESS_FAILED with a
            // null obj. Returning HANDLED stops HttpHelper from also sending the success message.
            HttpHelper.send(handler, MsgWhat.GET_DEFAULT_ADDRESS_FAILED, null);
            return HttpHelper.HANDLED;
        }, HttpHelper.auth());
    }

    public void saveNewAddress(Handler handler, AddressInfo info) {
        // getJSONObject throws when "address" is missing, and HttpHelper turns that into
        // ADD_ADDRESS_FAILED with a null obj.
        HttpHelper.post("/address/add", handler, MsgWhat.ADD_ADDRESS_SUCCESS, MsgWhat.ADD_ADDRESS_FAILED,
                (obj, result) -> new AddressInfo(obj.getJSONObject("address")),
                HttpHelper.auth("address", info.toJson().toString()));
    }

    /**
     * With a null parser, success is delivered with a null obj.
     */
    public void setDefaultAddress(Handler handler, String id) {
        HttpHelper.post("/address/setDefault", handler, MsgWhat.SET_DEFAULT_ADDRESS_SUCCESS, MsgWhat.SET_DEFAULT_ADDRESS_FAILED,
                null, HttpHelper.auth("id", id));
    }

    public void deleteAddress(Handler handler, String id) {
        HttpHelper.post("/address/delete", handler, MsgWhat.DEL_ADDRESS_SUCCESS, MsgWhat.DEL_ADDRESS_FAILED,
                null, HttpHelper.auth("id", id));
    }
}
