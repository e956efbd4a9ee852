/*
 * Fills an order screen from the OrderDetail passed as the model extra and can run an Alipay
 * payment for it. onCreate inflates one goods row per detail into goodsLayout and writes the order
 * fields, mapping status codes to labels through statusText and null strings to empty through
 * text. The pay button, shown only when payStatus is 0, builds the request with
 * YuyueActivity.orderInfo and calls PayTask.payV2 on a new thread. The result map comes back as a
 * SDK_PAY_FLAG message, and handlerMessage either toasts success and finishes, or toasts failure
 * and stays.
 */
package com.misaro.saihu.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.misaro.saihu.R;
import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.shoppingcart.YuyueActivity;
import com.misaro.saihu.util.DateUtils;
import com.misaro.saihu.util.payutils.PayResult;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One order, passed in as the "model" extra (an OrderDetail); an unpaid one can be paid here.
 */
@ContentView(R.layout.order_detail)
public class OrderDetailActivity extends BaseActivity {

    /**
     * Message what for a payment result; handlerMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.order_detail_goods)
    private LinearLayout goodsLayout;
    @ViewInject(R.id.order_detail_amount)
    private TextView amount;
    @ViewInject(R.id.order_detail_status)
    private TextView status;
    @ViewInject(R.id.order_detail_created)
    private TextView created;
    @ViewInject(R.id.order_detail_finished)
    private TextView finished;
    @ViewInject(R.id.order_detail_shop)
    private TextView shop;
    @ViewInject(R.id.order_detail_address)
    private TextView address;
    @ViewInject(R.id.order_detail_wuliu)
    private TextView wuliu;
    @ViewInject(R.id.order_detail_invoice)
    private TextView invoice;
    @ViewInject(R.id.order_detail_pay)
    private Button payBtn;

    private OrderDetail order;

    @Event({R.id.title_back, R.id.order_detail_pay})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.order_detail_pay:
                pay();
                break;
        }
    }

    @Override
    protected boolean shouldCreateHandler() {
        // pay() posts its result through getHandler(), so this screen needs the handler.
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        if (msg.what == SDK_PAY_FLAG) {
            // msg.obj is the map payV2 returned, placed there by pay(); the cast relies on
            // SDK_PAY_FLAG messages carrying nothing else.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // Only the status string 9000 counts as success; any other status, or a null one,
            // takes the failure branch.
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("订单详情");
        // The extra must hold an OrderDetail with a non-null details list; both are used below
        // without a check.
        order = (OrderDetail) getIntent().getSerializableExtra("model");
        for (OrderDetail.Detail detail : order.details) {
            // Inflated against goodsLayout for its layout params but not attached, so the addView
            // below attaches each row exactly once.
            View item = LayoutInflater.from(this).inflate(R.layout.order_detail_item, goodsLayout, false);
            Picasso.with(this).load(detail.icon).into((ImageView) item.findViewById(R.id.order_detail_item_img));
            ((TextView) item.findViewById(R.id.order_detail_item_name)).setText(detail.skuName);
            ((TextView) item.findViewById(R.id.order_detail_item_price)).setText("¥" + detail.price);
            ((TextView) item.findViewById(R.id.order_detail_item_count)).setText("x" + detail.num);
            goodsLayout.addView(item);
        }
        amount.setText("价格 ¥：" + order.amount);
        status.setText("订单状态：" + statusText(order));
        created.setText("下单时间：" + DateUtils.formatToNormalStyle(order.createdDate));
        // The finish time appears only for dstatus 3, the same value statusText treats as
        // finished; otherwise the label ends empty.
        finished.setText("完成时间：" + (order.dstatus == 3 ? DateUtils.formatToNormalStyle(order.lastDate) : ""));
        shop.setText("服务商家：" + text(order.shopName));
        // Each part goes through text(), so a null province, city or address adds nothing instead
        // of the word null.
        address.setText("收货地址：" + text(order.province) + text(order.city) + text(order.address));
        wuliu.setText("物流：" + text(order.wuliuName) + "  电话：" + text(order.wuliuPhone)
                + "  单号：" + text(order.wuliuSN));
        // Only invoiceStatus 0 and 1 have their own labels; every other value, not only 2, reads
        // as invoiced.
        invoice.setText("发票：" + (order.invoiceStatus == 0 ? "未开票" : order.invoiceStatus == 1 ? "待开票" : "已开票"));
        // Payment is offered only while payStatus is 0, which statusText labels unpaid when the
        // order is neither finished nor shipped.
        payBtn.setVisibility(order.payStatus == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The order list's rules: finished (dstatus 3), else shipped (wuliuStatus 1) before payStatus.
     */
    private static String statusText(OrderDetail o) {
        // Example: dstatus 2, wuliuStatus 0 and payStatus 1 fail all three tests and reach the
        // last line, which gives the paid, awaiting-shipment label.
        if (o.dstatus == 3) {
            return "已完成";
        } else if (o.wuliuStatus == 1) {
            return "待收货";
        } else if (o.payStatus == 0) {
            return "待支付";
        }
        // A payStatus other than 0 or 1 gives an empty label.
        return o.payStatus == 1 ? "已支付，等待发货" : "";
    }

    private static String text(String s) {
        // Maps null to empty, because string concatenation would otherwise print null.
        return s == null ? "" : s;
    }

    /**
     * The same Alipay request as YuyueActivity.pay(), for this order.
     */
    private void pay() {
        // The request string is built on the main thread; only the blocking payV2 call runs on the
        // worker thread.
        final String orderInfo = YuyueActivity.orderInfo(order);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, which is why it runs off the main
                // thread.
                Map<String, String> result = new PayTask(OrderDetailActivity.this).payV2(orderInfo, true);
                // Hands the result to the activity's handler, so the toast and finish happen in
                // handlerMessage rather than on this worker thread.
                getHandler().obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }
}
