/*
 * Tests the home page, the brand-model-volume catalogue, goods detail, the cart and my cars under
 * Robolectric, starting from the app's own screens. The static helpers chain screens by intents.
 * chooseCar opens a brands intent and taps down to a volume. goods opens a detail and waits for
 * its price. logIn completes a login started from another screen, so the caller can hand its
 * result back with receiveResult. List rows are tapped by index, so each test depends on the order
 * BackendServer returns. Cart state is read through cart() and through the list in the cart tab.
 */
package com.misaro.saihu;

import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.misaro.saihu.model.MyCarModel;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.ui.car.BrandsActivity;
import com.misaro.saihu.ui.car.GoodsDetailActivity;
import com.misaro.saihu.ui.car.GoodsDetailInfoActivity;
import com.misaro.saihu.ui.car.SelectCarActivity;
import com.misaro.saihu.ui.car.SelectVolumesActivity;
import com.misaro.saihu.ui.car.SkuListActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.main.ShowWebview;
import com.misaro.saihu.ui.shoppingcart.ShoppingCartFragment;
import com.misaro.saihu.ui.shoppingcart.YuyueActivity;
import com.misaro.saihu.ui.user.MyCarsActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, catalogue, cart and my cars, one test per feature, from the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    // ---- shared steps (CatalogueRulesTest uses them too)

    /** From a BrandsActivity intent taps a brand, a model and a volume; returns the volumes screen. */
    static SelectVolumesActivity chooseCar(Intent brands, int brand, int model, int volume) {
        // Each level opens from the intent that the previous tap produced, checked first to target
        // the expected screen.
        Activity b = open(brands);
        Activity c = open(assertOpens(SelectCarActivity.class, tap(b, R.id.brands_listview, brand)));
        SelectVolumesActivity v = open(assertOpens(SelectVolumesActivity.class, tap(c, R.id.select_city_listview, model)));
        // What the volume tap does depends on how the brands screen was opened, so the caller
        // checks the result.
        tap(v, R.id.select_city_listview, volume);
        return v;
    }

    /** The goods detail screen of skuId, once the detail has arrived. */
    static GoodsDetailActivity goods(int skuId) {
        GoodsDetailActivity d = open(intent(GoodsDetailActivity.class).putExtra("id", skuId));
        // The price text stays empty until the detail reply arrives, which makes it the ready
        // signal.
        until(() -> text(d, R.id.goods_now_price).length() > 0);
        return d;
    }

    static void logIn(Intent login) {
        LoginActivity l = open(assertOpens(LoginActivity.class, login));
        type(l, R.id.password_login_account, PHONE);
        type(l, R.id.password_login_password, PASSWORD);
        tap(l, R.id.password_login_btn);
        // The login screen finishes on success, and RESULT_OK is what the caller forwards.
        until(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
    }

    // ---- features

    @Test
    public void homeSlidesOpenTheirPagesAndHotBrandOpensItsModels() {
        MainActivity main = main();
        // The wait covers both the slider view and its first slide, since either may still be
        // missing.
        until(() -> main.findViewById(R.id.slider) != null
                && ((SliderLayout) main.findViewById(R.id.slider)).getCurrentSlider() != null);
        SliderLayout slider = main.findViewById(R.id.slider);

        // Slide 0 opens a web page and slide 1 opens goods 32111.
        slider.setCurrentPosition(0);
        tap(slider.getCurrentSlider().getView());
        ShowWebview page = open(assertOpens(ShowWebview.class, next(main)));
        assertEquals("新用户首单立减", text(page, R.id.title));
        assertEquals("http://service.example:8080/page/slide/1",
                shadowOf((WebView) page.findViewById(R.id.load_webview)).getLastLoadedUrl());

        slider.setCurrentPosition(1);
        tap(slider.getCurrentSlider().getView());
        assertEquals(32111, assertOpens(GoodsDetailActivity.class, next(main)).getIntExtra("id", 0));

        // The second hot brand opens its models, the first of which is 卡罗拉.
        SelectCarActivity models = open(assertOpens(SelectCarActivity.class, tap(main, R.id.hot_pinpai_gridview, 1)));
        assertEquals("卡罗拉", text(row(models.findViewById(R.id.select_city_listview), 0), R.id.brand_item_name));
    }

    @Test
    public void browseBrandsModelsVolumesGoodsAndDetail() {
        signIn();
        MainActivity main = main();
        BrandsActivity brands = tapOpen(main, R.id.replacement_shop_img, BrandsActivity.class);
        assertEquals("选择品牌", text(brands, R.id.title));
        ListView list = brands.findViewById(R.id.brands_listview);
        // Rows 0 and 1 each show their letter, while row 2's letter view is GONE.
        assertEquals("A", text(row(list, 0), R.id.brand_item_letter));
        assertEquals("奥迪", text(row(list, 0), R.id.brand_item_name));
        assertEquals("B", text(row(list, 1), R.id.brand_item_letter));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.brand_item_letter).getVisibility());

        // Row 5 passes the brand's id, its name and isSelect 0. The default of 9 shows the extra
        // was really set.
        Intent models = assertOpens(SelectCarActivity.class, tap(brands, list, 5));
        assertEquals(32, models.getIntExtra("brandId", 0));
        assertEquals("大众", models.getStringExtra("name"));
        assertEquals(0, models.getIntExtra("isSelect", 9));
        SelectCarActivity car = open(models);
        assertEquals("大众", text(car, R.id.car_brand));
        assertEquals("帕萨特", text(row(car.findViewById(R.id.select_city_listview), 1), R.id.brand_item_name));

        SelectVolumesActivity volumes = open(tap(car, R.id.select_city_listview, 0));
        View v = row(volumes.findViewById(R.id.select_city_listview), 0);
        // Volume rows are headed with brand > model.
        assertEquals("大众 > 朗逸", text(v, R.id.brand_item_letter));
        assertEquals("1.5L 手动", text(v, R.id.brand_item_name));
        // Volume 1 is 1.6L automatic, and the SKU list's header shows it in full.
        SkuListActivity skus = open(assertOpens(SkuListActivity.class, tap(volumes, R.id.select_city_listview, 1)));
        assertEquals("大众 朗逸 1.6L 自动", text(skus, R.id.sku_list_top));
        assertEquals("曼牌 空气滤清器", text(row(skus.findViewById(R.id.sku_listview), 1), R.id.sku_list_item_name));

        GoodsDetailActivity d = open(assertOpens(GoodsDetailActivity.class, tap(skus, R.id.sku_listview, 0)));
        // Comments arrive after the detail, so the wait is on the comment list.
        until(() -> ((LinearLayout) d.findViewById(R.id.goods_detail_comment_list)).getChildCount() > 0);
        assertEquals("博世 前刹车片 陶瓷配方", text(d, R.id.goods_name));
        // Price fields are shown as ¥, a space, then one decimal place.
        assertEquals("¥ 268.0", text(d, R.id.goods_now_price));
        assertEquals("¥ 320.0", text(d, R.id.goods_old_price));
        assertEquals("20", text(d, R.id.goods_now_num));
        assertEquals("1", text(d, R.id.goods_comment_num));
        assertEquals("预约准时，不用排队", text(d, R.id.goods_detail_comment_item_youdian));
        // drawn from the list's goods, then again from the fetch: each picture and comment once
        assertEquals(1, ((LinearLayout) d.findViewById(R.id.goods_detail_comment_list)).getChildCount());
        SliderLayout slider = d.findViewById(R.id.slider);
        // Two pictures give two indicator dots, and the first image is awaited until its drawable
        // loads.
        assertEquals(2, slider.getPagerIndicator().getChildCount());
        until(() -> ((ImageView) slider.findViewById(R.id.daimajia_slider_image)).getDrawable() != null);
    }

    @Test
    public void goodsCountStopsAtStockMaxAndOne() {
        // Starting from 1, the first plus gives 2. The second hits the per-purchase maximum, so
        // the toast shows and the count stays at 2. Two minus taps then give 1, and the count
        // stays at 1.
        GoodsDetailActivity d = goods(32111); // stock 50, at most 2 a time
        tap(d, R.id.goods_detail_jia);
        tap(d, R.id.goods_detail_jia);
        assertEquals("该商品最多购买2件", toast());
        assertEquals("2", text(d, R.id.goods_detail_buy_num));
        tap(d, R.id.goods_detail_jian);
        tap(d, R.id.goods_detail_jian);
        assertEquals("1", text(d, R.id.goods_detail_buy_num));

        // Here the stock of 2 is below the maximum of 5, so the second plus hits the stock toast
        // instead.
        GoodsDetailActivity low = goods(32131); // stock 2, at most 5
        tap(low, R.id.goods_detail_jia);
        tap(low, R.id.goods_detail_jia);
        assertEquals("商品购买数量不能超过库存数", toast());
        assertEquals("2", text(low, R.id.goods_detail_buy_num));
    }

    @Test
    public void addToCartLogsInFirstThenAddsClosesBrowsingAndShowsTheCart() {
        GoodsDetailActivity d = goods(32111);
        tap(d, R.id.goods_detail_add_shoppingcart);
        // Signed out, the add tap starts login and puts nothing in the cart yet.
        Intent login = next(d);
        assertTrue(cart().isEmpty());
        logIn(login);
        // Handing the login's OK back to the detail completes the add and closes the detail.
        shadowOf(d).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(32111, cart().get(0).goodsId);
        assertTrue(d.isFinishing());

        MainActivity main = main();
        // An open SKU list, which a successful add closes along with the detail.
        SkuListActivity browsing = open(intent(SkuListActivity.class).putExtra("volumeId", 3212));
        d = goods(32122);
        // One plus makes the count 2, so the cart's second row has buyNum 2 and the main pager
        // moves to the cart at index 2.
        tap(d, R.id.goods_detail_jia);
        tap(d, R.id.goods_detail_add_shoppingcart);
        until(browsing::isFinishing);
        assertTrue(d.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertEquals(2, cart().get(1).buyNum);

        d = goods(32111);
        // Adding from the info page closes it, and its result handed to the detail adds one more
        // 32111.
        tap(d, R.id.goods_detail_layout);
        Intent info = assertOpens(GoodsDetailInfoActivity.class, next(d));
        GoodsDetailInfoActivity page = open(info);
        assertEquals("含机油、机滤及门店更换工时", text(page, R.id.goods_info_intr));
        assertEquals("机油4L×1，机油滤清器×1", text(page, R.id.goods_info_package));
        tap(page, R.id.goods_info_add_cart);
        assertTrue(page.isFinishing());
        shadowOf(d).receiveResult(info, shadowOf(page).getResultCode(), null);
        // The cart still has two rows: the oil's row goes from 1 to 2 rather than a new row being
        // added.
        assertEquals(2, cart().size());
        assertEquals(2, cart().get(0).buyNum);
        assertTrue(d.isFinishing());
    }

    @Test
    public void cartSumsCheckedRowsAndChecksOutTheCheckedItems() {
        signIn();
        MainActivity main = main();
        GoodsDetailActivity oil = goods(32111);
        // The oil is added first with count 2 and the filter second with 1, so row 0 is the oil.
        tap(oil, R.id.goods_detail_jia);
        tap(oil, R.id.goods_detail_add_shoppingcart);
        tap(goods(32122), R.id.goods_detail_add_shoppingcart);
        View tab = ShoppingCartFragment.newInstance().getView();
        ListView list = tab.findViewById(R.id.shopping_cart_listview);
        until(() -> list.getAdapter().getCount() == 2);

        tap(main, list, 0);
        tap(main, list, 1);
        // With both rows checked, 2 × 328 for the oil plus 68 for the filter gives ¥724 over 3
        // items. Unchecking the filter leaves ¥656.
        assertEquals("合计：¥724", text(tab, R.id.shopping_cart_total_price));
        assertEquals("共3件", text(tab, R.id.shopping_cart_total_count));
        tap(main, list, 1);
        assertEquals("合计：¥656", text(tab, R.id.shopping_cart_total_price));

        tap(tab, R.id.shopping_cart_checkout);
        Intent order = assertOpens(YuyueActivity.class, next(main));
        // Only the checked items reach the order screen, together with their total and count.
        ArrayList<?> selected = (ArrayList<?>) order.getSerializableExtra("selected");
        assertEquals(1, selected.size());
        assertEquals(32111, ((ShoppingcartItem) selected.get(0)).goodsId);
        assertEquals(656.0, order.getDoubleExtra("totalPrices", 0), 0.001);
        assertEquals(2, order.getIntExtra("totalCount", 0));

        // With the last row unchecked, checkout refuses and starts nothing.
        tap(main, list, 0);
        tap(tab, R.id.shopping_cart_checkout);
        assertEquals("请选择商品", toast());
        assertEquals(null, next(main));
    }

    static boolean active(ListView list, int pos) {
        // The row's checkbox marks the active car.
        return ((CheckBox) row(list, pos).findViewById(R.id.my_car_item_chekbox)).isChecked();
    }

    @Test
    public void myCarsListAddChangeActivateAndDelete() {
        signIn();
        MainActivity main = main();
        tap(main, R.id.id_tab_setting);
        MyCarsActivity cars = tapOpen(main, R.id.me_car_selected_layout, MyCarsActivity.class);
        ListView list = cars.findViewById(R.id.my_cars_listview);
        assertEquals("大众 朗逸 1.6L 自动", text(row(list, 0), R.id.my_car_item_name));
        // The seeded car is listed and active.
        assertTrue(active(list, 0));

        tap(cars, R.id.title_right);
        Intent add = assertOpens(BrandsActivity.class, next(cars));
        // Adding passes -1, whereas editing passes the car's id.
        assertEquals(-1, add.getIntExtra("isSelect", 0));
        SelectVolumesActivity v = chooseCar(add, 0, 0, 0);
        // The volumes screen closes once the car is saved, and a pause and resume reloads the
        // list.
        until(v::isFinishing);
        pauseResume(cars);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("奥迪 A4L 2.0T 自动", text(row(list, 1), R.id.my_car_item_name));
        // A newly added car is not active.
        assertFalse(active(list, 1));

        Intent edit = assertOpens(BrandsActivity.class, tap(cars, list, 1));
        assertEquals(((MyCarModel) list.getAdapter().getItem(1)).id, edit.getIntExtra("isSelect", 0));
        // Brand 7, then its first model and first volume, turns the second car into 日产 轩逸 1.6L 自动.
        v = chooseCar(edit, 7, 0, 0);
        until(v::isFinishing);
        pauseResume(cars);
        until(() -> text(row(list, 1), R.id.my_car_item_name).equals("日产 轩逸 1.6L 自动"));

        // Ticking the second car makes it active and clears the first.
        tap(row(list, 1), R.id.my_car_item_chekbox);
        until(() -> active(list, 1) && !active(list, 0));

        // A long press asks to delete. Confirming removes the first car and leaves 日产 轩逸 as the
        // only car, now active.
        row(list, 0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("日产 轩逸 1.6L 自动", text(row(list, 0), R.id.my_car_item_name));
        assertTrue(active(list, 0));
    }
}
