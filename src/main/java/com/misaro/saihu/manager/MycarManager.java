package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.MyCarsList;

public class MycarManager {
    private static MycarManager ourInstance = new MycarManager();

    public static MycarManager getInstance() {
        return ourInstance;
    }

    private MycarManager() {

    }

    public void getMycars(Handler handler) {
        HttpHelper.post("/mycar/list", handler, 20527, 20526, HttpHelper.gson(null, MyCarsList.class), HttpHelper.auth());
    }

    public void addMycars(String json, Handler handler) {
        HttpHelper.post("/mycar/add", handler, 20529, 20528, null, HttpHelper.auth("car", json));
    }

    public void editMycars(String json, Handler handler) {
        HttpHelper.post("/mycar/edit", handler, 20531, 20530, null, HttpHelper.auth("car", json));
    }

    public void deleteMycars(int id, Handler handler) {
        HttpHelper.post("/mycar/delete", handler, 20533, 20532, null, HttpHelper.auth("id", String.valueOf(id)));
    }

    public void changeActiveCar(int id, Handler handler) {
        HttpHelper.post("/mycar/active", handler, 20535, 20534, null, HttpHelper.auth("id", String.valueOf(id)));
    }
}
