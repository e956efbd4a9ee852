/*
 * Manages the user's cars through authenticated calls: list, add, edit, delete and choose the
 * active car. Only the list reply carries a payload, a Gson-parsed MyCarsList. The other calls
 * succeed with a null obj.
 */
package com.misaro.saihu.manager;

import android.os.Handler;

import com.misaro.saihu.model.MyCarsList;
import com.misaro.saihu.util.Constant.MsgWhat;

public class MycarManager {
    private static MycarManager ourInstance = new MycarManager();

    public static MycarManager getInstance() {
        return ourInstance;
    }

    private MycarManager() {

    }

    public void getMycars(Handler handler) {
        HttpHelper.post("/mycar/list", handler, MsgWhat.GET_MY_CARS_SUCCESS, MsgWhat.GET_MY_CARS_FAILED,
                HttpHelper.gson(null, MyCarsList.class), HttpHelper.auth());
    }

    /**
     * json goes out unchanged as the "car" parameter. Add and edit differ only in path and message
     * codes.
     */
    public void addMycars(String json, Handler handler) {
        HttpHelper.post("/mycar/add", handler, MsgWhat.ADD_MY_CARS_SUCCESS, MsgWhat.ADD_MY_CARS_FAILED,
                null, HttpHelper.auth("car", json));
    }

    public void editMycars(String json, Handler handler) {
        HttpHelper.post("/mycar/edit", handler, MsgWhat.MODIFY_MY_CARS_SUCCESS, MsgWhat.MODIFY_MY_CARS_FAILED,
                null, HttpHelper.auth("car", json));
    }

    public void deleteMycars(int id, Handler handler) {
        HttpHelper.post("/mycar/delete", handler, MsgWhat.DELETE_MY_CARS_SUCCESS, MsgWhat.DELETE_MY_CARS_FAILED,
                null, HttpHelper.auth("id", String.valueOf(id)));
    }

    public void changeActiveCar(int id, Handler handler) {
        HttpHelper.post("/mycar/active", handler, MsgWhat.CHANGE_MY_CARS_SUCCESS, MsgWhat.CHANGE_MY_CARS_FAILED,
                null, HttpHelper.auth("id", String.valueOf(id)));
    }
}
