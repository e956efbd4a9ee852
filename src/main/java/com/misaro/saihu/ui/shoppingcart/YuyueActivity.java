/*
 * Builds the order-confirmation screen for a set of cart items. It shows the goods, a booking
 * date, a store and a delivery address, computes the payable total, creates the order on the
 * server and then pays for it through the Alipay SDK. onCreate reads the items and the base total
 * from the launching intent, then requests the default address and the user's cars. Replies arrive
 * in handlerMessage, which fills in the address, picks the active car and tracks the results for
 * the order and the store. The total is rebuilt from oldtotalPrices by initPrices each time the
 * store's first-order check answers. The pay button is shown only after order creation succeeds
 * and stores currentOrderDetail, which pay() signs through orderInfo and submits on a worker
 * thread; the outcome comes back through mHandler.
 */
package com.misaro.saihu.ui.shoppingcart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.AddressManager;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.manager.GoodsManager;
import com.misaro.saihu.manager.MycarManager;
import com.misaro.saihu.manager.ShopManager;
import com.misaro.saihu.model.AddressInfo;
import com.misaro.saihu.model.MyCarModel;
import com.misaro.saihu.model.MyCarsList;
import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.model.Shop;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.address.SelectAddressActivity;
import com.misaro.saihu.ui.maintain.MainTrainShopListActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.payutils.H5PayDemoActivity;
import com.misaro.saihu.util.payutils.OrderInfoUtil2_0;
import com.misaro.saihu.util.payutils.PayResult;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.yuyue)
public class YuyueActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.goods_name)
    private TextView name;
    @ViewInject(R.id.goods_shop_name)
    private TextView shopName;
    @ViewInject(R.id.goods_shop_address)
    private TextView shopAddress;
    @ViewInject(R.id.all_prices)
    private TextView price;
    @ViewInject(R.id.yuyue_time)
    private TextView yuyueTime;
    @ViewInject(R.id.go_to_buy)
    private Button goNext;
    @ViewInject(R.id.goto_zhifu)
    private Button zhifuBtn;
    @ViewInject(R.id.goods_list_layout)
    private LinearLayout listview;
    @ViewInject(R.id.zhifu_type_layout)
    private RelativeLayout zhifuLayout;


    @ViewInject(R.id.add_order_user_address)
    private LinearLayout addressLayout;
    @ViewInject(R.id.add_order_user_address_name)
    private TextView addressNameTextview;
    @ViewInject(R.id.add_order_user_address_detail)
    private TextView addressDetailTextview;
    @ViewInject(R.id.add_order_user_phone)
    private TextView addressPhoneTextview;
    @ViewInject(R.id.add_order_user_no_address)
    private TextView noAddressTextview;
    /**
     * Null until the default-address reply or the address picker fills it; the order button
     * refuses to submit while it is null.
     */
    private AddressInfo addressInfo;

    /**
     * Items passed in under the "selected" extra; onCreate reads element 0, so the list must hold
     * at least one item.
     */
    private ArrayList<ShoppingcartItem> shoppingcartItemArrayList;
    /**
     * First item of the list; its name and goods id label the whole order in buyGoods.
     */
    private ShoppingcartItem shoppingcartItem;
    /**
     * Payable amount after first-order and threshold discounts, rounded to two decimals; this
     * value is sent as the order amount.
     */
    private double totalPrices;
    /**
     * Undiscounted base total from the intent; initPrices always restarts from it so discounts
     * never stack across recalculations.
     */
    private double oldtotalPrices;
    private int totalCount;
    /**
     * Cleared after a successful order creation so that a second tap on the order button cannot
     * create a duplicate order.
     */
    private boolean createOrder = true;

    /**
     * Order returned by the server on creation; pay() builds the signed payment string from it and
     * needs it to be non-null.
     */
    private OrderDetail currentOrderDetail;

    /**
     * Booking date parts; mMonth is zero-based, as both Calendar and DatePickerDialog use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private String time;
    /**
     * Stays -1 until a store is picked through the store list.
     */
    private int selectedShopId = -1;
    private int userCarId;//当前车辆（我的车辆中选中的那辆）

    private boolean isFirstOrder = false;//是否新用户（首次下单）
    /**
     * Used as a set of goods ids already given the first-order reduction, so repeated ids are
     * reduced only once.
     */
    private HashMap<Integer, Integer> isJianmian = new HashMap<>();//是否已经减免新用户卡

    @Override
    protected boolean shouldCreateHandler() {
        // Asks the base class for a handler; getHandler() is passed to every manager call whose
        // replies come to handlerMessage.
        return true;
    }

    @Event({R.id.go_to_buy, R.id.title_back, R.id.yuyue_time_layout, R.id.goods_shop_layout, R.id.goto_zhifu, R.id.add_order_user_address_layout})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.yuyue_time_layout:
                // Opens the picker on the currently held date; the choice is written back by
                // mDateSetListener.
                new DatePickerDialog(YuyueActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
                break;
            case R.id.goods_shop_layout:
                Intent it = new Intent(this, MainTrainShopListActivity.class);
                it.putExtra("isSelected", true);
                // The request code 0x100 is matched in onActivityResult to read the returned
                // "shopInfo".
                startActivityForResult(it, 0x100);
                break;
            case R.id.add_order_user_address_layout:
                Intent intent = new Intent(this, SelectAddressActivity.class);
                // Passes the current address id, or an empty string when none is chosen yet, so
                // the picker can mark the selection.
                intent.putExtra("selected", addressInfo == null ? "" : addressInfo.addressId);
                startActivityForResult(intent, 0x1101);
                break;
            case R.id.go_to_buy://创建订单
                // Ignored once an order exists, because the pay button takes over at that point.
                if (!createOrder) {
                    return;
                }
                if (addressInfo == null) {
                    Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject obj = new JSONObject();
                try {

                    obj.put("addressId", addressInfo.addressId);
                    obj.put("userCarId", userCarId);
                    // Midnight of the chosen day in the device's time zone, as epoch milliseconds;
                    // month stays zero-based here because GregorianCalendar uses the same
                    // convention.
                    obj.put("reDate", new GregorianCalendar(mYear, mMonth, mDay).getTimeInMillis());//预约日期
                    // Sends the discounted total, so initPrices must have run with the latest
                    // first-order state before the tap.
                    obj.put("amount", totalPrices);
                    obj.put("source", "Android");
                    JSONArray arr = new JSONArray();
                    for (int i = 0, size = shoppingcartItemArrayList.size(); i < size; i++) {
                        JSONObject item = new JSONObject();
                        item.put("icon", shoppingcartItemArrayList.get(i).iconUrl);
                        item.put("num", shoppingcartItemArrayList.get(i).buyNum);
                        item.put("price", shoppingcartItemArrayList.get(i).getPrice());
                        item.put("skuId", shoppingcartItemArrayList.get(i).getGoodsId());
                        item.put("skuName", shoppingcartItemArrayList.get(i).fullName);
                        arr.put(item);
                    }
                    obj.put("skus", arr);
                    obj.put("discount", 0);
                } catch (JSONException e) {
                    // If building the JSON fails, the request below still goes out with whatever
                    // fields were set.
                    e.printStackTrace();
                }
                // The reply comes back to handlerMessage as CREATE_ORDER_SUCCESS or
                // CREATE_ORDER_FAILED.
                GoodsManager.getInstance().buyGoods(addressInfo.addressId, shoppingcartItem.fullName, obj.toString(), shoppingcartItem.goodsId,
                        64, totalCount, totalPrices, 0, getHandler());
                break;
            case R.id.goto_zhifu://支付
                pay();
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // Builds an unpadded label with a one-based month, so month index 2 and day 5
                    // end in "-3-5"; this differs from the zero-padded form getTime produces.
                    time = mYear + "-" + (mMonth + 1) + "-" + mDay;
                    updateDisplay();
                }
            };

    private void updateDisplay() {
        yuyueTime.setText(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker leaves the store and the address
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0x100:
                        Shop shop = (Shop) data.getSerializableExtra("shopInfo");
                        selectedShopId = shop.id;
                        // Also writes the choice into the shared user info, so other screens
                        // reading FusionField see the new store.
                        FusionField.userInfo.shopId = shop.id;
                        FusionField.userInfo.shopName = shop.name;
                        shopName.setText("门店：" + shop.name);
                        shopAddress.setText("地址：" + shop.address);
                        //判断是否可以选择新用户优惠券
                        ShopManager.getInstance().checkShopFirstOrder(selectedShopId, getHandler());
                        break;
                    case 0x1101:
                        addressInfo = (AddressInfo) data.getSerializableExtra("address");
                        addressLayout.setVisibility(View.VISIBLE);
                        noAddressTextview.setVisibility(View.GONE);
                        addressNameTextview.setText(addressInfo.name);
                        addressPhoneTextview.setText(addressInfo.phone);
                        addressDetailTextview.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
                        break;
                }
                break;
        }
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what) {
            case Constant.HttpResultCode.HTTP_ERROR:
                dismissProgress();
                Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.CREATE_ORDER_SUCCESS://下单成功；开始支付
                // Removes the ordered items from the cart, then swaps the order button for the
                // payment controls.
                CarManager.getInstance().deleteShoppingCart(shoppingcartItemArrayList);
                Toast.makeText(this, "订单创建成功！", Toast.LENGTH_SHORT).show();
                goNext.setVisibility(View.GONE);
                zhifuLayout.setVisibility(View.VISIBLE);
                zhifuBtn.setVisibility(View.VISIBLE);
                createOrder = false;
                // Kept for pay(); the payment string is signed from this order's id, name and
                // amount.
                currentOrderDetail = (OrderDetail) message.obj;
                break;
            case Constant.MsgWhat.CREATE_ORDER_FAILED://下单失败
                Toast.makeText(this, "订单创建失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.COMPLETE_ORDER_FAILED:
                dismissProgress();
                // Shows the server's message when one is attached, and otherwise a generic
                // "payment failed" text.
                if (message.obj == null) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                } else {
                    String errorMsg = (String) message.obj;
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                break;
            case Constant.MsgWhat.COMPLETE_ORDER_SUCCESS:
                dismissProgress();
                finish();
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.CHECK_SHOP_IS_FIRST_FAILED:
                // A failed check is treated as "not a first order", so no first-order reduction
                // applies.
                isFirstOrder = false;
                initPrices();
                break;
            case Constant.MsgWhat.CHECK_SHOP_IS_FIRST_SUCCESS:
                isFirstOrder = true;
                initPrices();
                break;
            case Constant.MsgWhat.GET_MY_CARS_SUCCESS:
                // Keeps the id of the last car flagged active; if none is active, userCarId stays
                // 0.
                for (MyCarModel car : ((MyCarsList) message.obj).myCarModels) {
                    if (car.is_active == 1) {
                        userCarId = car.id;
                    }
                }
                break;
            case Constant.MsgWhat.GET_DEFAULT_ADDRESS_SUCCESS:
                // Shows the address block and hides the "no address" hint, the same as the
                // address-picker result.
                addressInfo = (AddressInfo) message.obj;
                addressLayout.setVisibility(View.VISIBLE);
                noAddressTextview.setVisibility(View.GONE);
                addressNameTextview.setText(addressInfo.name);
                addressPhoneTextview.setText(addressInfo.phone);
                addressDetailTextview.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked; the caller must put an ArrayList of ShoppingcartItem under
        // "selected".
        shoppingcartItemArrayList = (ArrayList<ShoppingcartItem>) getIntent().getSerializableExtra("selected");
        shoppingcartItem = shoppingcartItemArrayList.get(0);
        // Defaults to 0 when the extra is absent, which makes the shown total 0 before any
        // discounts.
        oldtotalPrices = getIntent().getDoubleExtra("totalPrices", 0);
        totalCount = getIntent().getIntExtra("totalCount", 0);
        title.setText("填写订单");
        name.setText(shoppingcartItem.fullName);
        shopName.setText("门店：" + FusionField.userInfo.shopName);

        // Seeds the booking date with today, so ordering without opening the picker books the
        // current day.
        getTime();
        yuyueTime.setText(time);

        // Payment controls stay hidden until order creation succeeds.
        zhifuBtn.setVisibility(View.GONE);
        zhifuLayout.setVisibility(View.GONE);

        showGoodsList();

        // Both requests answer asynchronously through handlerMessage; until then addressInfo is
        // null and userCarId is 0.
        AddressManager.getInstance().getDefaultAddress(getHandler());
        MycarManager.getInstance().getMycars(getHandler());
    }


    private void showGoodsList() {
        // Clears old rows first, so calling this again does not duplicate the list.
        listview.removeAllViews();
        for (int i = 0, size = shoppingcartItemArrayList.size(); i < size; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.order_detail_item_img);
            Picasso.with(this).load(shoppingcartItemArrayList.get(i).iconUrl).into(img);
            TextView name = (TextView) view.findViewById(R.id.order_detail_item_name);
            name.setText(shoppingcartItemArrayList.get(i).title);
            TextView price = (TextView) view.findViewById(R.id.order_detail_item_price);
            price.setText("¥ " + shoppingcartItemArrayList.get(i).price);
            TextView num = (TextView) view.findViewById(R.id.order_detail_item_count);
            num.setText("X  " + shoppingcartItemArrayList.get(i).buyNum);
            listview.addView(view);
        }
        // First price pass, run before the store check has answered, so no first-order reduction
        // is applied yet.
        initPrices();
    }

    /**
     * 计算价格
     */
    private void initPrices() {
        int size = shoppingcartItemArrayList.size();
        // Starting from the base total each time keeps repeated calls from reducing an already
        // reduced total.
        totalPrices = oldtotalPrices;
        isJianmian.clear();
        //1、减免首单
        if (isFirstOrder) {
            // Example: base 200, items with goods ids 5 (youhui 20), 5 again and 7 (youhui 10)
            // give 200 - 20 - 10 = 170, because the second id 5 is skipped.
            for (int i = 0; i < size; i++) {
                int goodsId = shoppingcartItemArrayList.get(i).goodsId;
                if (isJianmian.containsKey(goodsId)) {
                    continue;
                }
                isJianmian.put(goodsId, goodsId);
                totalPrices -= shoppingcartItemArrayList.get(i).youhui;
            }

        }

        //2、满减
        if (FusionField.discountArray != null) {
            // Applies only the first threshold, in iteration order, that the running total
            // reaches; with thresholds met in the order 100 then 50, a total of 120 gets only the
            // 100 reduction.
            for (Integer i : FusionField.discountArray.discountCoupon) {
                if (totalPrices >= i) {
                    totalPrices -= FusionField.discountArray.discouts.get(i);
                    Toast.makeText(this, "满" + i + "元，减" + FusionField.discountArray.discouts.get(i) + "元", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }

        // The US locale forces a dot decimal separator, so Double.parseDouble can read the
        // formatted text back.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("0.00");
        String after = decimalFormat.format(totalPrices);
        System.out.println("s=" + after);
        // Rounds to two places, for example 169.996 becomes "170.00" and then 170.0, which is also
        // the amount sent with the order.
        totalPrices = Double.parseDouble(after);
        price.setText("总价：¥" + totalPrices);

    }

    /**
     * 获取当前日期
     */
    private void getTime() {
        // Zero-padded, with a one-based month, for the initial label only.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        time = sDateFormat.format(new Date());

        // The numeric parts feed both the date picker and the reDate calculation.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 支付宝支付：
     */

    // 商户PID
    public static final String PID = "";
    // 商户收款账号
    public static final String TARGET_ID = "";

    // 商户应用私钥
    public static final String RSA_PRIVATE = "";
    public static final String APPID = "YOUR_ALIPAY_APP_ID";// 应用id
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";

    /**
     * The message code that mHandler recognises for a finished SDK payment.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finish();
                        Toast.makeText(YuyueActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(YuyueActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(YuyueActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public void pay() {
        // Without an app id, or without either private key, a warning dialog appears and closing
        // it finishes the activity.
        if (TextUtils.isEmpty(APPID)
                || (TextUtils.isEmpty(RSA2_PRIVATE) && TextUtils.isEmpty(RSA_PRIVATE))) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // Built on the calling thread before the worker starts, so currentOrderDetail is read only
        // once.
        final String orderInfo = orderInfo(currentOrderDetail);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(YuyueActivity.this);
                // payV2 blocks until the payment flow ends, so it runs on the worker thread; its
                // result map is posted to mHandler under SDK_PAY_FLAG.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The signed Alipay order string for an order; OrderDetailActivity pays with it too.
     */
    public static String orderInfo(OrderDetail order) {
        // A non-empty RSA2_PRIVATE selects RSA2 signing with that key; otherwise RSA_PRIVATE is
        // used with the other scheme.
        boolean rsa2 = (RSA2_PRIVATE.length() > 0);
        // The order's skuName serves as both subject and body, and its id, converted to text,
        // serves as the trade number.
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, rsa2, order.skuName, order.id + "", order.amount, order.skuName);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // Joins the encoded parameters and the signature with "&" to form the string PayTask
        // expects.
        return orderParam + "&" + sign;
    }

    /**
     * 原生的H5（手机网页版支付切natvie支付）
     *
     * @param v
     */
    public void h5Pay(View v) {
        // Opens the in-app web payment page, passing the page address under the "url" extra.
        Intent intent = new Intent(this, H5PayDemoActivity.class);
        Bundle extras = new Bundle();
        // 由 H5PayDemoActivity 打开的网址
        String url = "http://m.taobao.com";
        extras.putString("url", url);
        intent.putExtras(extras);
        startActivity(intent);
    }


    public void getSDKVersion() {
        // Shows the SDK's version text as a short toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }


}
