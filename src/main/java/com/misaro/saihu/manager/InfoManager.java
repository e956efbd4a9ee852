/*
 * Requests the slide list without auth and sends it to the Handler as a Gson-parsed Sliders
 * object, or a failure message.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.Sliders;
import com.misaro.saihu.util.Constant.MsgWhat;

public class InfoManager {
    private static InfoManager ourInstance = new InfoManager();

    public static InfoManager getInstance() {
        return ourInstance;
    }

    private InfoManager() {

    }

    public void getSlidesUrls(Handler handler) {
        HttpHelper.post("/slide/list", handler, MsgWhat.GET_SLIDERS_SUCCESS, MsgWhat.GET_SLIDERS_FAILED,
                HttpHelper.gson(null, Sliders.class));
    }
}
