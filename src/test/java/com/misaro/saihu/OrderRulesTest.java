/*
 * Runs the order screens under Robolectric against the local backend to check price offers,
 * refused requests and the ageing of a finished order. Each test starts from setUp's fresh backend
 * and signed-in user. The tests then drive the real activities through the shared steps statically
 * imported from OrderTest and TestSupport. State carries between steps through the singleton
 * managers and the backend, so a test's checks only hold in the order its steps are written.
 */
package com.misaro.saihu;

import static com.misaro.saihu.OrderTest.*;
import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misaro.saihu.manager.*;
import com.misaro.saihu.ui.address.AddAddressActivity;
import com.misaro.saihu.ui.order.*;
import com.misaro.saihu.ui.shoppingcart.*;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;

import java.io.File;
import java.nio.file.*;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import saihu.backend.BackendServer;

/** The rules, branches and failure replies the order features rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Before
    public void setUp() {
        // Resetting the backend comes before signing in, so the session and the seeded cart,
        // addresses and orders all belong to this test alone.
        freshBackend();
        signIn();
    }

    /**
     * Deletes the address with id "1" and returns the handler's reply, the obj or else the what
     * code, so callers can compare it with Constant.MsgWhat.DEL_ADDRESS_SUCCESS.
     */
    static Object deleteSeededAddress() {
        return reply(h -> AddressManager.getInstance().deleteAddress(h, "1"));
    }

    @Test
    public void theFirstOrderOfferComesBeforeTheFullReductionAndAFailedOrderKeepsTheGoods() {
        fillCart(32211, 3);
        // on a device whose locale writes decimals with a comma
        Locale locale = Locale.getDefault();
        // The default locale changes only while the form opens and is restored in finally, so a
        // failed open cannot carry GERMANY into later tests.
        Locale.setDefault(Locale.GERMANY);
        YuyueActivity form;
        try {
            form = openOrderForm(1);
        } finally {
            Locale.setDefault(locale);
        }
        // 68 x 3 = 204 reaches only the 200 step
        assertEquals("总价：¥184.0", text(form, R.id.all_prices));
        chooseShop(form, 2);
        // the first-order 10 off brings it to 194, below every step
        until(() -> text(form, R.id.all_prices).equals("总价：¥194.0"));

        // the address went away meanwhile: the stand-in refuses the order
        assertEquals(Constant.MsgWhat.DEL_ADDRESS_SUCCESS, deleteSeededAddress());
        // The server refuses the order, so the pay button never appears and the cart's single line
        // is not removed.
        tap(form, R.id.go_to_buy);
        waitToast("订单创建失败，请稍后再试！");
        assertFalse(shown(form, R.id.goto_zhifu));
        assertEquals(1, cart().size());
    }

    @Test
    public void withoutAnAddressTheOrderFormAndTheInvoiceKeepNoAddressAndRefuse() {
        deleteSeededAddress();
        // With its only address gone, the default-address request replies with a message string,
        // not an AddressInfo.
        assertEquals("暂无默认地址", reply(AddressManager.getInstance()::getDefaultAddress));
        fillCart(32211, 1);
        YuyueActivity form = openOrderForm(1);
        // Idles for a full second of wall-clock time, since no visible change marks the end of the
        // address lookup.
        long settled = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(shown(form, R.id.add_order_user_no_address));
        assertFalse(shown(form, R.id.add_order_user_address));
        tap(form, R.id.go_to_buy);
        assertEquals("请选择收货地址", toast());
        // Still the two seeded orders: the refused submit created none.
        assertEquals(2, orders().orderDetailArrayList.size());

        OrderListActivity list = open(OrderListActivity.class);
        // The first finished row's button opens the invoice request for that order.
        tap(row(tabs(list, 1, 1)[0], 0), R.id.order_list_item_pay);
        InvoiceActivity invoice = next(list, InvoiceActivity.class);
        type(invoice, R.id.invoice_content_edit, "维修费");
        tap(invoice, R.id.title_right);
        assertEquals("请选择发票寄送地址!", toast());
        assertTrue(shown(invoice, R.id.order_user_no_address));
    }

    @Test
    public void refusalsAreShownAndANewAddressFormAsksForTheRegionAgain() {
        AddAddressActivity add = open(AddAddressActivity.class);
        type(add, R.id.add_address_name, "李四");
        type(add, R.id.add_address_phone, "13900139000");
        tap(add, R.id.add_address_select_city);
        // The region is confirmed, but a detail of only spaces passes the form and is refused by
        // the server, so the screen stays open.
        tap(popup(add), R.id.Select_City_Ok);
        type(add, R.id.add_address_detail, "   ");
        tap(add, R.id.save_address);
        waitToast("新建地址失败！");
        assertFalse(add.isFinishing());
        // A new form does not keep the region chosen before, so the local check stops at the
        // province prompt.
        AddAddressActivity again = open(AddAddressActivity.class);
        type(again, R.id.add_address_name, "李四");
        type(again, R.id.add_address_phone, "13900139000");
        type(again, R.id.add_address_detail, "静安区南京西路1号");
        tap(again, R.id.save_address);
        assertEquals("请输入收货人省市！", toast());

        // the same order's invoice asked for twice
        OrderListActivity list = open(OrderListActivity.class);
        tap(row(tabs(list, 1, 1)[0], 0), R.id.order_list_item_pay);
        // The same intent opens two invoice screens in turn: the first request succeeds and
        // finishes, the second gets the duplicate toast and stays open.
        Intent asked = next(list);
        for (int i = 0; i < 2; i++) {
            InvoiceActivity invoice = open(InvoiceActivity.class, asked);
            until(() -> shown(invoice, R.id.order_user_address));
            type(invoice, R.id.invoice_content_edit, "维修费");
            tap(invoice, R.id.title_right);
            until(() -> invoice.isFinishing() || "该订单已申请过发票".equals(toast()));
            assertEquals(i == 0, invoice.isFinishing());
        }
    }

    @Test
    public void aFinishedOrderShowsItsEndAndLogisticsWithoutPayAndNoInvoiceAfter30Days() throws Exception {
        // the seeded finished order, done 31 days ago
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonObject done = seed.getAsJsonArray("trades").get(0).getAsJsonObject();
        done.addProperty("daysAgo", 33);
        done.addProperty("doneDaysAgo", 31);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("saihu.seed", file.getPath());
        try {
            BackendServer.reset();
        } finally {
            System.clearProperty("saihu.seed");
        }
        // The token from setUp's sign-in is dropped before signing in again against the reseeded
        // backend.
        FusionField.token = "";
        signIn();

        OrderListActivity list = open(OrderListActivity.class);
        ListView finished = tabs(list, 1, 1)[0];
        // Done 31 days ago, the finished row offers no invoice button.
        assertFalse(shown(row(finished, 0), R.id.order_list_item_pay));
        pick(finished, 0);
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        assertEquals("订单状态：已完成", text(detail, R.id.order_detail_status));
        // Only the format is checked, since the completion date moves with the day the test runs.
        assertTrue(text(detail, R.id.order_detail_finished).matches("完成时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("物流：顺丰速运  电话：95338  单号：SF1234567890", text(detail, R.id.order_detail_wuliu));
        assertFalse(shown(detail, R.id.order_detail_pay));
    }
}
