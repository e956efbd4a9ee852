/*
 * Exercises the address, order-form, payment, order-list and invoice screens under Robolectric,
 * each test starting from setUp's fresh backend and signed-in user. The static helpers here are
 * shared with other test classes and build on TestSupport. reply turns a manager's Handler
 * callback into a return value by polling. fillCart, openOrderForm, checkout and chooseShop chain
 * from an empty cart to a filled-in order form. tabs waits until the order list shows the expected
 * counts. Requests reach the backend through the singleton managers, so a helper's result depends
 * on the calls made before it.
 */
package com.misaro.saihu;

import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;

import com.misaro.saihu.manager.*;
import com.misaro.saihu.model.*;
import com.misaro.saihu.ui.address.*;
import com.misaro.saihu.ui.main.*;
import com.misaro.saihu.ui.maintain.MainTrainShopListActivity;
import com.misaro.saihu.ui.order.*;
import com.misaro.saihu.ui.shoppingcart.*;
import com.misaro.saihu.util.*;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Addresses, the order form, payment, orders and invoices: each feature through the app's screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        freshBackend();
        signIn();
    }

    // ---- shared steps, OrderRulesTest's and ShopTest's too

    static boolean shown(Activity a, int id) {
        // Searches from the decor view, so any view in the activity's window can be found.
        return shown(a.getWindow().getDecorView(), id);
    }

    static boolean shown(View root, int id) {
        // The id must exist under root. Only VISIBLE counts as shown, so INVISIBLE and GONE both
        // read false.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The manager's reply as a screen's handler gets it: obj, else what. */
    static Object reply(Consumer<Handler> request) {
        // A one-slot array lets the anonymous handler hand its value out. It stays null until a
        // message arrives, and until polls for that. A message with a null obj yields its boxed
        // what, so a completed reply is never null.
        Object[] got = new Object[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj == null ? msg.what : msg.obj;
            }
        });
        until(() -> got[0] != null);
        return got[0];
    }

    static OrderList orders() {
        // The cast holds only when the order-list request replies with an OrderList in obj.
        return (OrderList) reply(OrderManager.getInstance()::getOrderList);
    }

    /** skus (id, count pairs) put in the cart as their detail screen does. */
    static void fillCart(int... skuAndCount) {
        // Arguments come in pairs. For example, (32111, 2, 32122, 1) adds two lines with counts 2
        // and 1. An odd count of arguments fails on the missing partner at i + 1.
        for (int i = 0; i < skuAndCount.length; i += 2) {
            int sku = skuAndCount[i];
            // Fetches the goods detail from the backend first, then adds it with the paired count.
            CarManager.getInstance().addToShoppingcast(
                    (GoodsDetail) reply(h -> CarManager.getInstance().getGoodsDetail(sku, h)), skuAndCount[i + 1]);
        }
    }

    /** A later start of the app (discounts fetched), then checkout. */
    static YuyueActivity openOrderForm(int checkedRows) {
        PreferenceUtil.commitBoolean("isFirst", false);
        StartActivity start = open(StartActivity.class);
        // The order form prices offers from FusionField.discountArray, so the start screen must
        // have fetched it before checkout.
        until(() -> FusionField.discountArray != null);
        // Advances the main looper two seconds so the start screen's timed move to MainActivity
        // has run before next looks for it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dropTabs();
        return checkout(next(start, MainActivity.class), checkedRows);
    }

    /** The cart tab of the main screen, its first rows checked, 去结算: the order form. */
    static YuyueActivity checkout(MainActivity main, int checkedRows) {
        // the shop list centres its map on the location fix MainActivity waits for
        until(() -> BaseApplication.getLocation() != null);
        tap(main, R.id.id_tab_address);
        ListView cart = main.findViewById(R.id.shopping_cart_listview);
        // Checks only the first checkedRows rows. With three cart lines and 2 passed, the third
        // line stays unordered and remains in the cart.
        for (int i = 0; i < checkedRows; i++) {
            pick(cart, i);
        }
        tap(main, R.id.shopping_cart_checkout);
        return next(main, YuyueActivity.class);
    }

    /**
     * Row is a position in the shop list, which must reach its three entries before the pick. back
     * then returns to the form with the choice.
     */
    static void chooseShop(YuyueActivity form, int row) {
        tap(form, R.id.goods_shop_layout);
        MainTrainShopListActivity shops = next(form, MainTrainShopListActivity.class);
        ListView list = shops.findViewById(R.id.reair_shop_listview);
        until(() -> list.getAdapter().getCount() == 3);
        pick(list, row);
        back(form, shops);
    }

    /** The order list's tabs once loaded: [0] finished, [1] unfinished. */
    static ListView[] tabs(OrderListActivity screen, int finished, int unfinished) {
        // The pager's first two children hold the finished and unfinished lists.
        ViewPager pager = screen.findViewById(R.id.order_list_tab_view);
        ListView[] lists = new ListView[2];
        for (int i = 0; i < 2; i++) {
            lists[i] = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.order_listview);
        }
        // Waits for exact counts in both tabs, so extra or missing orders keep this polling.
        until(() -> lists[0].getAdapter().getCount() == finished && lists[1].getAdapter().getCount() == unfinished);
        return lists;
    }

    static AddressInfo address(ListView list, int position) {
        return (AddressInfo) list.getAdapter().getItem(position);
    }

    // ---- the features

    @Test
    public void addressesListAddSetDefaultAndDelete() {
        AddressManagerActivity manager = open(AddressManagerActivity.class);
        ListView list = manager.findViewById(R.id.address_listview);
        // The seeded account has one address, and it is the default.
        until(() -> list.getAdapter().getCount() == 1);
        ImageView tick = row(list, 0).findViewById(R.id.user_address_active_img);
        assertEquals(R.drawable.check_box_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());

        tap(manager, R.id.create_new_address);
        AddAddressActivity add = next(manager, AddAddressActivity.class);
        // Parallel arrays: each save tap is refused for the first empty field in the order name,
        // phone, region, detail, and that field is then filled. A 0 in fields marks the region,
        // which is set through the picker, not by typing.
        String[] refused = {"请输入收货人姓名！", "请输入收货人手机号！", "请输入收货人省市！", "请输入收货人详细地址！"};
        int[] fields = {R.id.add_address_name, R.id.add_address_phone, 0, R.id.add_address_detail};
        String[] values = {"李四", "13900139000", null, "静安区南京西路1号"};
        for (int i = 0; i < 4; i++) {
            tap(add, R.id.save_address);
            assertEquals(refused[i], toast());
            if (fields[i] != 0) {
                type(add, fields[i], values[i]);
                continue;
            }
            // 上海 confirmed with Ok; then the next province turned to, but left by a touch outside
            for (int turn = 1; turn <= 2; turn++) {
                tap(add, R.id.add_address_select_city);
                // The province wheel is the first child of the city picker.
                NumberPicker province = (NumberPicker) ((ViewGroup) popup(add).findViewById(R.id.citypicker)).getChildAt(0);
                // Waits for layout, since the accessibility scroll acts only on a measured wheel.
                until(() -> province.getHeight() > 0);
                // a swipe to the next province; the wheel turns as frames are drawn
                province.getAccessibilityNodeProvider().performAction(View.NO_ID,
                        AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
                int next = turn;
                // computeScroll advances the fling on each poll until the wheel rests on the index
                // this turn expects.
                until(() -> {
                    province.computeScroll();
                    return province.getValue() == next;
                });
                if (turn == 1) {
                    tap(popup(add), R.id.Select_City_Ok);
                } else {
                    popup(add).getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
                }
                // Both turns must leave 上海: the second turn's touch outside dismisses without
                // applying the new province.
                assertEquals("上海  上海", text(add, R.id.add_address_city));
            }
        }
        // With all four fields filled, the save succeeds.
        tap(add, R.id.save_address);
        back(manager, add);
        assertEquals(2, list.getAdapter().getCount());
        // The row joins province, city and detail without separators.
        assertEquals("上海上海静安区南京西路1号", text(row(list, 1), R.id.user_address_detail));

        // 编辑 opens the form filled in; its save changes that address and adds none
        tap(row(list, 1), R.id.user_address_modify);
        AddAddressActivity edit = next(manager, AddAddressActivity.class);
        assertEquals("李四", text(edit, R.id.add_address_name));
        assertEquals("上海  上海", text(edit, R.id.add_address_city));
        type(edit, R.id.add_address_detail, "静安区南京西路2号");
        tap(edit, R.id.save_address);
        back(manager, edit);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("上海上海静安区南京西路2号", text(row(list, 1), R.id.user_address_detail));
        // Checks the stored list too, so the edit replaced the second address on the server, not
        // only on screen.
        ArrayList<?> stored = (ArrayList<?>) reply(AddressManager.getInstance()::getAddressList);
        assertEquals(2, stored.size());
        assertEquals("静安区南京西路2号", ((AddressInfo) stored.get(1)).detail);

        tap(row(list, 1), R.id.user_address_set_default);
        // Setting a default moves the active flag, and the first address loses it.
        until(() -> address(list, 1).active);
        assertFalse(address(list, 0).active);

        // deleting the default makes the oldest one left the default
        tap(row(list, 1), R.id.user_address_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        // The seeded address is the only one left and becomes default again.
        assertEquals("测试用户", address(list, 0).name);
        assertTrue(address(list, 0).active);
    }

    @Test
    public void selectAddressTicksThePassedOneReturnsTheTappedOneAndTakesANewOne() {
        fillCart(32211, 1);
        YuyueActivity form = openOrderForm(1);
        until(() -> shown(form, R.id.add_order_user_address));
        tap(form, R.id.add_order_user_address_layout);
        SelectAddressActivity select = next(form, SelectAddressActivity.class);
        ListView list = select.findViewById(R.id.address_listview);
        until(() -> list.getAdapter().getCount() == 1);
        // The address the order form passed in is ticked.
        assertTrue(shown(row(list, 0), R.id.address_item_selected));

        tap(select, R.id.create_new_address);
        AddAddressActivity add = next(select, AddAddressActivity.class);
        type(add, R.id.add_address_name, "王五");
        type(add, R.id.add_address_phone, "13700137000");
        tap(add, R.id.add_address_select_city);
        tap(popup(add), R.id.Select_City_Ok);
        type(add, R.id.add_address_detail, "朝阳路2号");
        tap(add, R.id.save_address);
        back(select, add);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王五", text(row(list, 1), R.id.add_order_user_address_name));
        // A new row's tick is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.address_item_selected).getVisibility());

        pick(list, 1);
        back(form, select);
        assertEquals("王五", text(form, R.id.add_order_user_address_name));
        // Ok without turning the wheel keeps the picker's first region, hence 北京北京.
        assertEquals("北京北京朝阳路2号", text(form, R.id.add_order_user_address_detail));
    }

    @Test
    public void orderFormTakesOffersCreatesTheOrderAndPayAnswersUnpaid() {
        // Three lines, of which only the first two get checked.
        fillCart(32111, 2, 32122, 1, 32121, 1);
        YuyueActivity form = openOrderForm(2);
        until(() -> shown(form, R.id.add_order_user_address));
        assertEquals("测试用户", text(form, R.id.add_order_user_address_name));
        assertEquals("门店：赛虎汽车服务(人民广场店)", text(form, R.id.goods_shop_name));
        // 328 x 2 + 68 = 724 reaches the 500 step: 60 off; the user has ordered at this shop
        assertEquals("总价：¥664.0", text(form, R.id.all_prices));

        chooseShop(form, 2);
        assertEquals("门店：赛虎汽车服务(陆家嘴店)", text(form, R.id.goods_shop_name));
        // a first order at this shop: 30 and 10 off, once per goods, then 60 off
        until(() -> text(form, R.id.all_prices).equals("总价：¥624.0"));
        tap(form, R.id.yuyue_time_layout);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January, and the form shows the date unpadded.
        day.updateDate(2027, 0, 15);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(form, R.id.yuyue_time).equals("2027-1-15"));

        tap(form, R.id.go_to_buy);
        // After creation the pay button replaces the submit button. Ordered lines leave the cart,
        // so only the unchecked 32121 remains.
        until(() -> shown(form, R.id.goto_zhifu));
        assertFalse(shown(form, R.id.go_to_buy));
        assertEquals(1, cart().size());
        assertEquals(32121, cart().get(0).goodsId);
        // The newest order comes first in the list.
        OrderDetail made = orders().orderDetailArrayList.get(0);
        assertEquals("赛虎汽车服务(陆家嘴店)", made.shopName);
        assertEquals(624.0, made.amount, 0.001);
        // num counts units, 2 + 1, not lines.
        assertEquals(3, made.num);
        // the day booked, and the user's car
        assertEquals(new GregorianCalendar(2027, 0, 15).getTimeInMillis(), made.reDate);
        assertEquals(1, made.userCarId);

        tap(form, R.id.goto_zhifu);
        // Payment reports failure, so the order stays unpaid.
        waitToast("支付失败");
        // the next order form names the shop its order goes to
        assertEquals("门店：赛虎汽车服务(陆家嘴店)", text(checkout(main(), 1), R.id.goods_shop_name));
    }

    @Test
    public void ordersSplitIntoTabsUnfinishedOneDeletedFinishedOneOffersInvoice() {
        OrderListActivity screen = open(OrderListActivity.class);
        ListView[] lists = tabs(screen, 1, 1);
        // Each tab holds one seeded order.
        View finished = row(lists[0], 0), unfinished = row(lists[1], 0);
        assertEquals("美孚1号 全合成机油 5W-30 4L", text(finished, R.id.order_list_item_name));
        // The same button offers an invoice on a finished order and payment on an unfinished one.
        assertTrue(shown(finished, R.id.order_list_item_pay));
        assertEquals("索要发票", text(finished, R.id.order_list_item_pay));
        assertEquals("支付", text(unfinished, R.id.order_list_item_pay));
        // on a 320 dp screen the pay button leaves the order's name most of the row
        unfinished.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(unfinished.findViewById(R.id.order_list_item_name).getMeasuredWidth()
                > unfinished.findViewById(R.id.order_list_item_pay).getMeasuredWidth());

        // Calls the long-click listener directly, then confirms the delete dialog. The server is
        // then left with one order.
        lists[1].getOnItemLongClickListener().onItemLongClick(lists[1], unfinished, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> lists[1].getAdapter().getCount() == 0);
        assertEquals(1, orders().orderDetailArrayList.size());
    }

    @Test
    public void invoiceNeedsItsFieldsAndShowsPendingInTheList() {
        OrderListActivity list = open(OrderListActivity.class);
        ListView finished = tabs(list, 1, 1)[0];
        tap(row(finished, 0), R.id.order_list_item_pay);
        InvoiceActivity invoice = next(list, InvoiceActivity.class);
        until(() -> shown(invoice, R.id.order_user_address));
        assertEquals("测试用户", text(invoice, R.id.order_user_address_name));

        // Each tap on title_right is refused for the next missing field: content, then company
        // name, then tax number. The company name field appears only after the checkbox is ticked.
        tap(invoice, R.id.title_right);
        assertEquals("发票内容不能为空!", toast());
        type(invoice, R.id.invoice_content_edit, "维修费");
        tap(invoice, R.id.invoice_company_checkbox);
        assertTrue(shown(invoice, R.id.invoice_company_name_edit));
        tap(invoice, R.id.title_right);
        assertEquals("请输入公司名称!", toast());
        type(invoice, R.id.invoice_company_name_edit, "赛虎科技");
        tap(invoice, R.id.title_right);
        assertEquals("请输入公司税号!", toast());
        type(invoice, R.id.invoice_company_id_edit, "91310000MA1234567X");
        tap(invoice, R.id.title_right);
        until(invoice::isFinishing);
        // The invoice screen reports success to the list through its result code.
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());

        // The list reloads on resume, so the pending status replaces the invoice button.
        pauseResume(list);
        until(() -> text(row(finished, 0), R.id.order_list_status).equals("待开票"));
        assertTrue(shown(row(finished, 0), R.id.order_list_status));
        assertFalse(shown(row(finished, 0), R.id.order_list_item_pay));
    }

    @Test
    public void orderDetailShowsTheChosenOrderAndPayAnswersUnpaid() {
        OrderListActivity screen = open(OrderListActivity.class);
        ListView unfinished = tabs(screen, 1, 1)[1];
        pick(unfinished, 0);
        OrderDetailActivity detail = next(screen, OrderDetailActivity.class);
        // Reads the order's creation time from the list item so the expected text is formatted the
        // same way.
        long created = ((OrderDetail) unfinished.getAdapter().getItem(0)).createdDate;
        assertEquals("订单详情", text(detail, R.id.title));
        ViewGroup goods = detail.findViewById(R.id.order_detail_goods);
        // One child view per goods line of the order.
        assertEquals(2, goods.getChildCount());
        assertEquals("博世 前刹车片 陶瓷配方", text(goods.getChildAt(0), R.id.order_detail_item_name));
        assertEquals("¥68.0", text(goods.getChildAt(1), R.id.order_detail_item_price));
        assertEquals("x1", text(goods.getChildAt(1), R.id.order_detail_item_count));
        assertEquals("价格 ¥：336.0", text(detail, R.id.order_detail_amount));
        assertEquals("订单状态：待支付", text(detail, R.id.order_detail_status));
        assertEquals("下单时间：" + DateUtils.formatToNormalStyle(created), text(detail, R.id.order_detail_created));
        // An unpaid order has no completion time, so only the label shows.
        assertEquals("完成时间：", text(detail, R.id.order_detail_finished));
        assertEquals("服务商家：赛虎汽车服务(静安寺店)", text(detail, R.id.order_detail_shop));
        assertEquals("收货地址：上海上海黄浦区南京东路100号", text(detail, R.id.order_detail_address));
        assertEquals("发票：未开票", text(detail, R.id.order_detail_invoice));
        // Only an unfinished order offers payment from its detail screen.
        assertTrue(shown(detail, R.id.order_detail_pay));

        tap(detail, R.id.order_detail_pay);
        waitToast("支付失败");
    }
}
