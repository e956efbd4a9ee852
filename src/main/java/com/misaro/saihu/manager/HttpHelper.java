package com.misaro.saihu.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.misaro.saihu.util.Constant.HttpResultCode;
import com.misaro.saihu.util.FusionField;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One POST with its reply handling: resultCode "0" sends ok with what the parser returns, any other
 * code sends fail with resultMsg, onError sends HTTP_ERROR. A null handler gets nothing.
 */
class HttpHelper {
    interface Parser {
        Object parse(JSONObject obj, String result) throws Exception;
    }

    /** A parser returns this when it has sent its own message. */
    static final Object HANDLED = new Object();

    /** kv: body parameters as name, value pairs. */
    static void post(String path, final Handler handler, final int ok, final int fail, final Parser parser,
                     String... kv) {
        RequestParams params = new RequestParams(FusionField.SERVICE_URL + path);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.addBodyParameter(kv[i], kv[i + 1]);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    send(handler, fail, null);
                    return;
                }
                LogUtil.e(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optString("resultCode").equals("0")) {
                        Object data = parser == null ? null : parser.parse(obj, result);
                        if (data != HANDLED) {
                            send(handler, ok, data);
                        }
                    } else {
                        send(handler, fail, obj.optString("resultMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(handler, fail, null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (handler != null) {
                    handler.sendEmptyMessage(HttpResultCode.HTTP_ERROR);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** Gson model from the reply's key, or from the whole reply when key is null. */
    static Parser gson(final String key, final Class<?> type) {
        return (obj, result) -> new Gson().fromJson(key == null ? result : obj.getString(key), type);
    }

    static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    /** phone and token of the signed-in user, followed by extra pairs. */
    static String[] auth(String... kv) {
        String[] all = new String[kv.length + 4];
        all[0] = "phone";
        all[1] = FusionField.currentPhone;
        all[2] = "token";
        all[3] = FusionField.token;
        System.arraycopy(kv, 0, all, 4, kv.length);
        return all;
    }
}
