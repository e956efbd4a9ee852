/*
 * Account calls: send verification codes, register, log in by password or SMS code, check a
 * forgotten-password code, and change password, name, email or shop. Register, both logins and the
 * code check use token(), which stores the new phone and token in FusionField and the preferences
 * before HttpHelper sends success. Later calls read FusionField.token, so they depend on one of
 * those having succeeded. Profile and shop-change replies replace FusionField.userInfo and
 * broadcast "com.saihu.userinfo".
 */
package com.misaro.saihu.manager;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.misaro.saihu.BaseApplication;
import com.misaro.saihu.model.MyComments;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.util.Constant.MsgWhat;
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

    /**
     * All three code requests share one endpoint and one pair of message codes. They differ only
     * in type: "register", "login" or "forgot".
     */
    private void sendCode(String phone, String type, Handler handler) {
        HttpHelper.post("/user/sendCode", handler, MsgWhat.SEND_VERIFY_CODE_SUCCESS, MsgWhat.SEND_VERIFY_CODE_FAILED,
                null, "phone", phone, "type", type);
    }

    public void userRegister(String phone, String code, Handler handler) {
        HttpHelper.post("/user/register", handler, MsgWhat.REGISTER_SUCCESS, MsgWhat.REGISTER_FAILED,
                token(phone), "phone", phone, "code", code);
    }

    public void userLogin(String phone, String psw, Handler handler) {
        HttpHelper.post("/user/login", handler, MsgWhat.LOGIN_SUCCESS, MsgWhat.LOGIN_FAILED,
                token(phone), "phone", phone, "password", psw);
    }

    public void userLoginFromSms(String phone, String code, Handler handler) {
        HttpHelper.post("/user/loginSms", handler, MsgWhat.LOGIN_SUCCESS, MsgWhat.LOGIN_FAILED,
                token(phone), "phone", phone, "code", code);
    }

    public void checkForgotPswValidCode(String phone, String code, Handler handler) {
        HttpHelper.post("/user/checkCode", handler, MsgWhat.CHECK_VERYFYCODE_SUCCESS, MsgWhat.CHECK_VERYFYCODE_FAILED,
                token(phone), "phone", phone, "code", code);
    }

    /**
     * Runs only on a resultCode "0" reply, before the success message goes out, so a screen
     * handling success already sees the new token. A reply with no "token" throws and is delivered
     * as the failure message. Returns null, so success carries no payload.
     */
    private HttpHelper.Parser token(final String phone) {
        return (obj, result) -> {
            FusionField.currentPhone = phone;
            FusionField.token = obj.getString("token");
            PreferenceUtil.commitString("phone", phone);
            PreferenceUtil.commitString("token", FusionField.token);
            return null;
        };
    }

    /**
     * Sends the stored token, so it needs an earlier successful login or register.
     */
    public void modifyPassword(String phone, String psw, Handler handler) {
        HttpHelper.post("/user/modifyPassword", handler, MsgWhat.MODIFY_PASSWORD_SUCCESS, MsgWhat.MODIFY_PASSWORD_FAILED,
                null, "phone", phone, "token", FusionField.token, "password", psw);
    }

    public void getUserInfo(String phone, Handler handler) {
        HttpHelper.post("/user/info", handler, MsgWhat.GET_USERINFO_SUCCESS, MsgWhat.GET_USERINFO_FAILED,
                this::readUser, "phone", phone, "token", FusionField.token);
    }

    public void changeNickName(String phone, String name, Handler handler) {
        HttpHelper.post("/user/changeName", handler, MsgWhat.CHANGE_NICKNAME_SUCCESS, MsgWhat.CHANGE_NICKNAME_FAILED,
                null, "phone", phone, "token", FusionField.token, "name", name);
    }

    public void changeEmail(String phone, String email, Handler handler) {
        HttpHelper.post("/user/changeEmail", handler, MsgWhat.CHANGE_EMAIL_SUCCESS, MsgWhat.CHANGE_EMAIL_FAILED, null,
                "phone", phone, "token", FusionField.token, "email", email);
    }

    /**
     * Unlike the other calls, the token comes from the caller. shopId is the loaded profile's
     * shopId, so 12 is sent as "12", or "0" when no profile has been read yet.
     */
    public void changeShop(String phone, String token, Handler handler) {
        HttpHelper.post("/user/changeShop", handler, MsgWhat.CHANGE_SHOP_SUCCESS, MsgWhat.CHANGE_SHOP_FAILED, this::readUser,
                "phone", phone, "token", token, "shopId", FusionField.userInfo == null ? "0" : String.valueOf(FusionField.userInfo.shopId));
    }

    public void getComments(Handler handler) {
        HttpHelper.post("/user/comments", handler, MsgWhat.GET_COMMENTS_SUCCESS, MsgWhat.GET_COMMENTS_FAILED,
                HttpHelper.gson(null, MyComments.class), HttpHelper.auth());
    }

    /**
     * Sets FusionField.userInfo before broadcasting so receivers see the new profile. The same
     * object becomes the success message's obj. A missing "user" throws and ends as the failure
     * message.
     */
    private Object readUser(JSONObject obj, String result) throws Exception {
        FusionField.userInfo = new Gson().fromJson(obj.getString("user"), UserInfo.class);
        BaseApplication.getContext().sendBroadcast(new Intent("com.saihu.userinfo"));
        return FusionField.userInfo;
    }
}
