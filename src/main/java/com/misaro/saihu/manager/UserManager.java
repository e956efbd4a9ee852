package com.misaro.saihu.manager;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.misaro.saihu.BaseApplication;
import com.misaro.saihu.model.MyComments;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import org.json.JSONObject;

public class UserManager {
    private static UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {

    }

    public void sendValidCode(String phone, Handler handler) {
        sendCode(phone, "register", handler);
    }

    public void getLoginSms(String phone, Handler handler) {
        sendCode(phone, "login", handler);
    }

    public void sendForgotPswValidCode(String phone, Handler handler) {
        sendCode(phone, "forgot", handler);
    }

    private void sendCode(String phone, String type, Handler handler) {
        HttpHelper.post("/user/sendCode", handler, 20481, 20482, null, "phone", phone, "type", type);
    }

    public void userRegister(String phone, String code, Handler handler) {
        HttpHelper.post("/user/register", handler, 20483, 20484, token(phone), "phone", phone, "code", code);
    }

    public void userLogin(String phone, String psw, Handler handler) {
        HttpHelper.post("/user/login", handler, 20485, 20486, token(phone), "phone", phone, "password", psw);
    }

    public void userLoginFromSms(String phone, String code, Handler handler) {
        HttpHelper.post("/user/loginSms", handler, 20485, 20486, token(phone), "phone", phone, "code", code);
    }

    public void checkForgotPswValidCode(String phone, String code, Handler handler) {
        HttpHelper.post("/user/checkCode", handler, 20487, 20488, token(phone), "phone", phone, "code", code);
    }

    private HttpHelper.Parser token(final String phone) {
        return (obj, result) -> {
            FusionField.currentPhone = phone;
            FusionField.token = obj.getString("token");
            PreferenceUtil.commitString("phone", phone);
            PreferenceUtil.commitString("token", FusionField.token);
            return null;
        };
    }

    public void modifyPassword(String phone, String psw, Handler handler) {
        HttpHelper.post("/user/modifyPassword", handler, 20513, 20512, null,
                "phone", phone, "token", FusionField.token, "password", psw);
    }

    public void getUserInfo(String phone, Handler handler) {
        HttpHelper.post("/user/info", handler, 20510, 20509, this::readUser, "phone", phone, "token", FusionField.token);
    }

    public void changeNickName(String phone, String name, Handler handler) {
        HttpHelper.post("/user/changeName", handler, 20489, 20490, null,
                "phone", phone, "token", FusionField.token, "name", name);
    }

    public void changeEmail(String phone, String email, Handler handler) {
        HttpHelper.post("/user/changeEmail", handler, 20491, 20492, null,
                "phone", phone, "token", FusionField.token, "email", email);
    }

    public void changeShop(String phone, String token, Handler handler) {
        HttpHelper.post("/user/changeShop", handler, 20502, 20501, this::readUser,
                "phone", phone, "token", token, "shopId", FusionField.userInfo == null ? "0" : String.valueOf(FusionField.userInfo.shopId));
    }

    public void getComments(Handler handler) {
        HttpHelper.post("/user/comments", handler, 20504, 20503, HttpHelper.gson(null, MyComments.class),
                HttpHelper.auth());
    }

    private Object readUser(JSONObject obj, String result) throws Exception {
        FusionField.userInfo = new Gson().fromJson(obj.getString("user"), UserInfo.class);
        BaseApplication.getContext().sendBroadcast(new Intent("com.saihu.userinfo"));
        return FusionField.userInfo;
    }
}
