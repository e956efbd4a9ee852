package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Sliders;

public class InfoManager {
    private static InfoManager ourInstance = new InfoManager();

    public static InfoManager getInstance() {
        return ourInstance;
    }

    private InfoManager() {

    }

    public void getSlidesUrls(Handler handler) {
        HttpHelper.post("/slide/list", handler, 20508, 20507, HttpHelper.gson(null, Sliders.class));
    }
}
