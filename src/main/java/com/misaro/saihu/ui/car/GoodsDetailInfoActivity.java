/*
 * Reads the Serializable "goodsDetail" extra into four text views. Back and add-to-cart share one
 * click method. It requests nothing from the server, so it asks for no handler.
 */
package com.misaro.saihu.ui.car;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.model.GoodsDetail;
import com.misaro.saihu.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The full description of the GoodsDetail in the "goodsDetail" extra. "加入购物车" returns
 * RESULT_OK, and GoodsDetailActivity then adds the goods to the cart.
 */
@ContentView(R.layout.goods_detail_info)
public class GoodsDetailInfoActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.goods_info_intr)
    private TextView intr;
    @ViewInject(R.id.goods_info_parameters)
    private TextView parameters;
    @ViewInject(R.id.goods_info_package)
    private TextView packageList;
    @ViewInject(R.id.goods_info_after_sales)
    private TextView afterSales;

    @Event({R.id.title_back, R.id.goods_info_add_cart})
    private void viewClick(View view) {
        if (view.getId() == R.id.goods_info_add_cart) {
            // Only add-to-cart sets RESULT_OK. Back leaves the default RESULT_CANCELED, so the
            // caller adds nothing.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("图文详情");
        GoodsDetail goods = (GoodsDetail) getIntent().getSerializableExtra("goodsDetail");
        // Without the extra, the four views keep their layout text.
        if (goods != null) {
            intr.setText(goods.intr);
            parameters.setText(goods.parameters);
            packageList.setText(goods.packageList);
            afterSales.setText(goods.afterSales);
        }
    }
}
