/*
 * Checks the catalogue's refusals and edge cases under Robolectric. These cover signed-out users
 * being sent to login, a cancelled login or info page adding nothing, the stock limit, the cart
 * being reloaded each time it is shown, and a car change that fails. The tests reuse
 * CatalogueTest's goods and chooseCar helpers and read the cart through cart(). booked removes
 * goods from the cart through CarManager the way a placed order would.
 */
package com.misaro.saihu;

import static com.misaro.saihu.CatalogueTest.*;
import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.manager.MycarManager;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.ui.car.BrandsActivity;
import com.misaro.saihu.ui.car.GoodsDetailActivity;
import com.misaro.saihu.ui.car.GoodsDetailInfoActivity;
import com.misaro.saihu.ui.car.SelectVolumesActivity;
import com.misaro.saihu.ui.car.SkuListActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.shoppingcart.ShoppingCartFragment;
import com.misaro.saihu.ui.user.MyCarsActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths the catalogue features rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    @Test
    public void signedOutGoodsGoToLoginAndNothingIsAddedUnlessConfirmed() {
        SkuListActivity skus = open(intent(SkuListActivity.class).putExtra("volumeId", 3211));
        // Signed out, tapping the first goods of volume 3211 opens login instead of the detail.
        assertOpens(LoginActivity.class, tap(skus, R.id.sku_listview, 0));

        GoodsDetailActivity d = goods(32111);
        tap(d, R.id.goods_detail_add_shoppingcart);
        Intent login = assertOpens(LoginActivity.class, next(d));
        // A cancelled login adds nothing and leaves the detail open.
        shadowOf(d).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(cart().isEmpty());
        assertFalse(d.isFinishing());

        tap(d, R.id.goods_detail_layout);
        Intent info = next(d);
        GoodsDetailInfoActivity page = open(info);
        tap(page, R.id.title_back);
        // The info page's own result after its back button is handed to the detail, and it still
        // adds nothing.
        shadowOf(d).receiveResult(info, shadowOf(page).getResultCode(), null);
        assertTrue(cart().isEmpty());
        assertFalse(d.isFinishing());

        signIn();
        // Adding one of goods 32132 exceeds its stock, so the stock toast shows and nothing
        // reaches the cart.
        GoodsDetailActivity soldOut = goods(32132);
        tap(soldOut, R.id.goods_detail_add_shoppingcart);
        assertEquals("商品购买数量不能超过库存数", toast());
        assertTrue(cart().isEmpty());
        assertFalse(soldOut.isFinishing());
    }

    /** Removes the goods from the cart as the order form does once they are booked. */
    static void booked(int goodsId) {
        // The item sent for deletion has only goodsId set.
        ShoppingcartItem item = new ShoppingcartItem();
        item.goodsId = goodsId;
        ArrayList<ShoppingcartItem> items = new ArrayList<>();
        items.add(item);
        CarManager.getInstance().deleteShoppingCart(items);
    }

    @Test
    public void cartAsksSignedOutUserToLogInAndShowsTheCartAfreshWhenShown() {
        MainActivity main = main();
        tap(main, R.id.id_tab_address);
        View tab = ShoppingCartFragment.newInstance().getView();
        ListView list = tab.findViewById(R.id.shopping_cart_listview);
        // Checking out while signed out leads to login.
        tap(tab, R.id.shopping_cart_checkout);
        assertOpens(LoginActivity.class, next(main));

        signIn();
        // 32122 is added before 32111, so it is row 0 of the cart.
        tap(goods(32122), R.id.goods_detail_add_shoppingcart);
        tap(goods(32111), R.id.goods_detail_add_shoppingcart);
        View row = row(list, 0);
        assertEquals("曼牌 空气滤清器", text(row, R.id.shopping_cart_item_title));
        assertEquals("¥68.0", text(row, R.id.shopping_cart_item_price));
        assertEquals("x1", text(row, R.id.shopping_cart_item_count));
        assertEquals("http://service.example:8080/img/32122_1.png", cart().get(0).iconUrl);
        // The cart item carries the image URL and discount of the goods.
        assertEquals(10.0, cart().get(0).youhui, 0.001);

        // Tapping the row checks it, so the total is its one item at ¥68.
        tap(main, list, 0);
        assertEquals("合计：¥68", text(tab, R.id.shopping_cart_total_price));
        booked(32122);
        // Switching away and back shows the cart afresh: 32122 is gone, the total is ¥0, and the
        // oil moves up to row 0.
        tap(main, R.id.id_tab_weixin);
        tap(main, R.id.id_tab_address);
        assertEquals("合计：¥0", text(tab, R.id.shopping_cart_total_price));
        assertEquals("美孚1号 全合成机油 5W-30 4L", text(row(list, 0), R.id.shopping_cart_item_title));

        tap(main, list, 0);
        assertEquals("共1件", text(tab, R.id.shopping_cart_total_count));
        // With 32111 removed too, a pause and resume empties both the list and the count.
        booked(32111);
        pauseResume(main);
        assertEquals("共0件", text(tab, R.id.shopping_cart_total_count));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void changingACarRemovedMeanwhileShowsTheFailureAndKeepsTheChoiceOpen() {
        signIn();
        MyCarsActivity cars = open(intent(MyCarsActivity.class));
        Intent edit = assertOpens(BrandsActivity.class, tap(cars, R.id.my_cars_listview, 0));
        // Deletes car 1 while its edit is still in progress.
        MycarManager.getInstance().deleteMycars(1, null); // from another device
        SelectVolumesActivity v = chooseCar(edit, 0, 0, 0);
        // Saving the change for a car that no longer exists shows the failure toast and leaves the
        // volumes screen open.
        waitToast("修改车辆失败");
        assertFalse(v.isFinishing());
    }
}
