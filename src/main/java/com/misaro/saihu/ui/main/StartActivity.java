/*
 * Splash screen: on a first run (isFirst unset or true) it opens the intro and finishes. Otherwise
 * it sends the discount request, plus the user info request when a token exists, and opens
 * MainActivity and finishes once a message delayed by 2000 ms arrives.
 */
package com.misaro.saihu.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.GoodsManager;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

/**
 * 启动页.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {

        // Only what 1 is acted on here; onCreate posts it with a 2000 ms delay.
        case 1:
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        if (PreferenceUtil.getBoolean("isFirst", true)) {
            Intent it = new Intent(this, DefaultIntro2.class);
            startActivity(it);
            finish();
        } else {
            if (!TextUtils.isEmpty(FusionField.token)) {
                // 用户信息获取
                UserManager.getInstance().getUserInfo(FusionField.currentPhone,
                        getHandler());
            }
            // 折扣商品
            GoodsManager.getInstance().discount(getHandler());
            
            getHandler().sendEmptyMessageDelayed(1, 2000);
        }

    }

}
