package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.AddressInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AddressManager {
    private static AddressManager ourInstance = new AddressManager();

    public static AddressManager getInstance() {
        return ourInstance;
    }

    private AddressManager() {

    }

    public void getAddressList(Handler handler) {
        HttpHelper.post("/address/list", handler, 20563, 20562, (obj, result) -> {
            ArrayList<AddressInfo> list = new ArrayList<>();
            JSONArray array = obj.optJSONArray("addresses");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new AddressInfo(array.getJSONObject(i)));
            }
            return list;
        }, HttpHelper.auth());
    }

    public void getDefaultAddress(final Handler handler) {
        HttpHelper.post("/address/default", handler, 20567, 20566, (obj, result) -> {
            JSONObject address = obj.optJSONObject("address");
            if (address != null) {
                return new AddressInfo(address);
            }
            HttpHelper.send(handler, 20566, null);
            return HttpHelper.HANDLED;
        }, HttpHelper.auth());
    }

    public void saveNewAddress(Handler handler, AddressInfo info) {
        HttpHelper.post("/address/add", handler, 20561, 20560,
                (obj, result) -> new AddressInfo(obj.getJSONObject("address")),
                HttpHelper.auth("address", info.toJson().toString()));
    }

    public void setDefaultAddress(Handler handler, String id) {
        HttpHelper.post("/address/setDefault", handler, 20565, 20564, null, HttpHelper.auth("id", id));
    }

    public void deleteAddress(Handler handler, String id) {
        HttpHelper.post("/address/delete", handler, 20569, 20568, null, HttpHelper.auth("id", id));
    }
}
