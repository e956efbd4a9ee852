/*
 * Drives the shops tab, a shop's detail screen, setting a default shop, the order form's shop
 * chooser and the city choosers under Robolectric, against the seeded backend that setUp resets.
 * Its helpers are shared with other tests: shopList puts the id_tab_frd tab in list mode and waits
 * for rows and the location text, detail opens a row's detail screen, and orderForm checks out a
 * cart holding one real SKU. Map checks use the Baidu map inside a screen's MapView and click
 * markers by calling its registered listener directly. A chooser's result is handed back to the
 * screen that asked for it by hand, through receiveResult.
 */
package com.misaro.saihu;

import static com.misaro.saihu.OrderTest.checkout;
import static com.misaro.saihu.OrderTest.fillCart;
import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.model.City;
import com.misaro.saihu.model.Shop;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.ui.location.SelectCityActivity;
import com.misaro.saihu.ui.location.SelectProvinceActivity;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.maintain.MainTrainShopListActivity;
import com.misaro.saihu.ui.maintain.MaintrainShopDetailActivity;
import com.misaro.saihu.ui.maintain.SelectCityFromNetActivity;
import com.misaro.saihu.ui.shoppingcart.YuyueActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shops tab, shop detail, default shop, choosing a shop for an order and choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Shop names as the seeded backend lists them, in row order 0, 1 and 2, which the tests rely
     * on when picking by index.
     */
    static final String PEOPLE_SQUARE = "赛虎汽车服务(人民广场店)", JINGAN = "赛虎汽车服务(静安寺店)",
            LUJIAZUI = "赛虎汽车服务(陆家嘴店)";

    @Before
    public void setUp() {
        freshBackend();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Works only while the screen's layout holds bmapView; otherwise findViewById gives null and
     * getMap throws.
     */
    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /** The shops tab in list mode with the location fix come. */
    static ListView shopList(MainActivity main) {
        // The tab must be shown before the list-mode button is tapped, because tap(Activity, int)
        // asserts that the view is shown and enabled.
        tap(main, R.id.id_tab_frd);
        tap(main, R.id.show_shop_in_list);
        ListView list = main.findViewById(R.id.reair_shop_listview);
        TextView where = main.findViewById(R.id.my_location_info);
        // Both must hold: the rows from the backend and the address text set by the location fix,
        // which arrives later.
        until(() -> list.getAdapter().getCount() > 0 && where.length() > 0);
        return list;
    }

    static MaintrainShopDetailActivity detail(MainActivity main, int position, String name) {
        ListView list = shopList(main);
        // pick clicks the row, which starts the detail screen; next checks its type and builds it
        // from the started intent.
        pick(list, position);
        MaintrainShopDetailActivity d = next(main, MaintrainShopDetailActivity.class);
        // The detail screen fills in after it opens, so the test waits for the expected name
        // instead of reading it at once.
        until(() -> name.equals(text(d, R.id.shop_detail_name)));
        return d;
    }

    /** A real SKU in the cart, checked out from the cart tab: the order form. */
    static YuyueActivity orderForm() {
        // Puts one unit of SKU 32111 in the cart, then checks out from a fresh main screen and
        // returns the YuyueActivity it opens.
        fillCart(32111, 1);
        return checkout(main(), 1);
    }

    @Test
    public void shopsTabListsTheCityShopsWithDistancesMarkersAndSearch() {
        MainActivity main = main();
        tap(main, R.id.id_tab_frd);
        tap(main, R.id.show_shop_in_map);
        BaiduMap map = map(main);
        // Three markers, one for each seeded shop, show that the map has been filled.
        until(() -> map.getMarkers().size() == 3);
        Marker square = map.getMarkers().get(0);
        // Calls the map's marker listener directly, as a tap on the marker would, and this opens
        // the info window read below.
        map.getMarkerClickListener().onMarkerClick(square);
        tap(map.getInfoWindow().getView(), R.id.shop_mark_nav);
        // The navigation button starts an intent whose data ends with the zoom and the marker's
        // title as the query; the start of the URI is not checked.
        assertTrue(next(main).getData().toString().endsWith("?z=20&q=" + square.getTitle()));
        tap(main, R.id.show_shop_in_list);
        ListView list = main.findViewById(R.id.reair_shop_listview);
        TextView where = main.findViewById(R.id.my_location_info);
        // rows first, then the fix: the rows shown must gain their distances
        until(() -> list.getChildCount() > 1);
        until(() -> where.length() > 0);
        // The first shop lies at the fix's default latitude, 31.2304, as the detail map below
        // shows, so its distance rounds to 0Km.
        until(() -> "0Km".equals(text(list.getChildAt(0), R.id.maintrain_shop_item_diatance)));
        View first = list.getChildAt(0);
        assertEquals(PEOPLE_SQUARE, text(first, R.id.maintrain_shop_item_name));
        assertEquals("上海市黄浦区西藏中路268号", text(first, R.id.maintrain_shop_item_position));
        assertEquals("(5)", text(first, R.id.maintrain_shop_item_comments));
        // The rating is read from the bar's filled stars, not from any text.
        assertStars(list.getChildAt(1), R.id.maintrain_shop_item_ratingbar, 4);
        assertEquals("2Km", text(list.getChildAt(1), R.id.maintrain_shop_item_diatance));

        // A search key narrows both the list and the map markers to the one matching shop.
        EditText key = main.findViewById(R.id.repair_search_key_edit);
        key.setText("静安");
        tap(main, R.id.repair_search);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(JINGAN, text(row(list, 0), R.id.maintrain_shop_item_name));
        assertEquals(1, map.getMarkers().size());
        // An empty key brings all three shops back, in the list and on the map.
        key.setText("");
        tap(main, R.id.repair_search);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void shopDetailShowsItsFourPagesCallsAndGoesToTheMap() {
        MaintrainShopDetailActivity d = detail(main(), 0, PEOPLE_SQUARE);
        TabLayout tabs = d.findViewById(R.id.tabs);
        // There are four pages in the ViewPager below: the comments are on index 2 and the map on
        // index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("服务：5.0", text(d, R.id.shop_detail_fuwu_score));
        assertEquals("用户评价（5）", text(d, R.id.shop_detail_user_comment));
        assertStars(d.getWindow().getDecorView(), R.id.shop_detail_item_ratingbar, 5);
        LinearLayout newest = d.findViewById(R.id.shop_detail_comment);
        // The first page shows only the three newest comments, while the full comment page below
        // holds six.
        assertEquals(3, newest.getChildCount());
        assertEquals("正品机油，开起来安静了不少", text(newest.getChildAt(0), R.id.shop_detail_index_comment_content));
        WebView web = d.findViewById(R.id.load_webview);
        assertEquals("http://service.example:8080/page/shop/1", shadowOf(web).getLastLoadedUrl());

        // ACTION_CALL dials without a confirming screen, with the shop's number given as a tel:
        // URI.
        tap(d, R.id.shop_detail_phone_to_call);
        Intent call = next(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-60000001", call.getDataString());

        // The address link starts no screen; it moves the pager to the map page instead.
        tap(d, R.id.shop_detail_adress_to_map);
        ViewPager pages = d.findViewById(R.id.vp_view);
        assertEquals(3, pages.getCurrentItem());
        // The map page's view may exist only after the looper runs, so the test waits for bmapView
        // before reading its map.
        until(() -> d.findViewById(R.id.bmapView) != null);
        List<Marker> markers = map(d).getMarkers();
        assertEquals(1, markers.size());
        // The detail map holds a single marker at the shop's latitude, compared within 1e-6.
        assertEquals(31.2304, markers.get(0).getPosition().latitude, 1e-6);

        // Turning to page 2 loads the full comment list, which must reach six rows.
        pages.setCurrentItem(2);
        ListView comments = d.findViewById(R.id.shop_detail_comments_view_listview);
        until(() -> comments.getAdapter().getCount() == 6);
        assertEquals("李女士", text(row(comments, 3), R.id.shop_detail_comments_item_username));
    }

    @Test
    public void setDefaultShopReachesTheStandInAndTheOrderForm() {
        // Setting a default shop needs a signed-in user.
        signIn();
        MainActivity main = main();
        // the Me tab must be on this screen when changeShop's user broadcast comes
        tap(main, R.id.id_tab_setting);
        MaintrainShopDetailActivity d = detail(main, 1, JINGAN);
        assertStars(d.getWindow().getDecorView(), R.id.shop_detail_item_ratingbar, 4);
        // The tap sends the choice to the backend, and the toast shows that it was accepted.
        tap(d, R.id.shop_detail_set_default);
        waitToast("设置成功");
        // Closing every screen and emptying userInfo imitates a restart, so shopId can only come
        // back from the backend.
        closeAll();

        FusionField.userInfo = new UserInfo();
        UserManager.getInstance().getUserInfo(PHONE, null);
        // The fetched info must carry shopId 2, the shop just set as the user's default.
        until(() -> FusionField.userInfo.shopId == 2);
        // A new order form then starts at that shop instead of the first one.
        assertEquals("门店：" + JINGAN, text(orderForm(), R.id.goods_shop_name));
    }

    @Test
    public void choosingAShopForAnOrderByRowAndByMarker() {
        signIn();
        YuyueActivity form = orderForm();
        // For the seeded user the form starts at the first seeded shop.
        assertEquals("门店：" + PEOPLE_SQUARE, text(form, R.id.goods_shop_name));

        // Tapping the shop row starts the chooser with isSelected set, and the started intent is
        // opened as that chooser.
        tap(form, R.id.goods_shop_layout);
        Intent ask = next(form);
        assertTrue(ask.getBooleanExtra("isSelected", false));
        MainTrainShopListActivity chooser = open(MainTrainShopListActivity.class, ask);
        ListView list = chooser.findViewById(R.id.reair_shop_listview);
        until(() -> list.getAdapter().getCount() == 3);
        assertStars(row(list, 1), R.id.maintrain_shop_item_ratingbar, 4);
        // Picking a row finishes the chooser and returns the chosen Shop as the serializable extra
        // shopInfo.
        pick(list, 2);
        assertTrue(chooser.isFinishing());
        Intent chosen = shadowOf(chooser).getResultIntent();
        assertEquals(LUJIAZUI, ((Shop) chosen.getSerializableExtra("shopInfo")).name);
        // Robolectric does not pass results between screens, so the chooser's result is handed to
        // the form here.
        shadowOf(form).receiveResult(ask, Activity.RESULT_OK, chosen);
        assertEquals("门店：" + LUJIAZUI, text(form, R.id.goods_shop_name));

        tap(form, R.id.goods_shop_layout);
        ask = next(form);
        chooser = open(MainTrainShopListActivity.class, ask);
        tap(chooser, R.id.show_shop_in_map);
        BaiduMap map = map(chooser);
        until(() -> map.getMarkers().size() == 3);
        Marker jingan = map.getMarkers().get(1);
        // In map mode the shop is chosen by tapping the address in the marker's info window, which
        // finishes the chooser with RESULT_OK.
        map.getMarkerClickListener().onMarkerClick(jingan);
        View address = map.getInfoWindow().getView().findViewById(R.id.shop_mark_address);
        assertEquals("上海市静安区南京西路1618号", ((TextView) address).getText().toString());
        tap(address);
        chosen = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(form).receiveResult(ask, Activity.RESULT_OK, chosen);
        assertEquals("门店：" + JINGAN, text(form, R.id.goods_shop_name));
        // The form takes both the name and the address from the returned Shop.
        assertEquals("地址：上海市静安区南京西路1618号", text(form, R.id.goods_shop_address));
    }

    @Test
    public void choosingACityByProvinceMovesHomeAndShopsAndIsKept() {
        MainActivity main = main();
        // Before any choice the main screen shows 上海.
        assertEquals("上海", text(main, R.id.top_location_text));
        tap(main, R.id.top_location_text);
        SelectProvinceActivity provinces = next(main, SelectProvinceActivity.class);
        ListView list = provinces.findViewById(R.id.select_city_listview);
        // The list has five provinces; the fifth, 浙江, has a single city.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("浙江", text(row(list, 4), R.id.simple_textview));
        pick(list, 4);
        SelectCityActivity cities = next(provinces, SelectCityActivity.class);
        ListView cityList = cities.findViewById(R.id.select_city_listview);
        assertEquals(1, cityList.getAdapter().getCount());
        pick(cityList, 0);
        assertTrue(cities.isFinishing());
        // Unlike backing out, a city pick also makes the province screen finish once it receives
        // the result.
        back(provinces, cities);
        assertTrue(provinces.isFinishing());
        assertEquals(7, FusionField.currentCity.id);

        // The main screen is paused and resumed so that its resume step reads the new current
        // city.
        pauseResume(main);
        assertEquals("杭州", text(main, R.id.top_location_text));
        tap(main, R.id.id_tab_frd);
        tap(main, R.id.show_shop_in_map);
        BaiduMap map = map(main);
        // The shops map now holds only the chosen city's one shop, with its address as the
        // marker's title.
        until(() -> map.getMarkers().size() == 1);
        assertEquals("杭州市西湖区文三路90号", map.getMarkers().get(0).getTitle());

        // After every screen is closed and currentCity is blanked in memory, a new main screen
        // still shows 杭州, so the choice must be restored from storage.
        closeAll();
        FusionField.currentCity = new City();
        main = main();
        assertEquals("杭州", text(main, R.id.top_location_text));

        SelectCityFromNetActivity net = open(SelectCityFromNetActivity.class);
        ListView netList = net.findViewById(R.id.select_city_listview);
        // The city list from the backend has seven rows; only the last one, the chosen city,
        // carries the selected mark.
        until(() -> netList.getAdapter().getCount() == 7);
        assertEquals(View.VISIBLE, row(netList, 6).findViewById(R.id.city_selected).getVisibility());
        assertEquals(View.GONE, row(netList, 1).findViewById(R.id.city_selected).getVisibility());
        assertEquals("北京", text(row(netList, 0), R.id.city_name));
        // Picking here finishes the screen and writes the city's code and name to preferences.
        pick(netList, 0);
        assertTrue(net.isFinishing());
        assertEquals(1, PreferenceUtil.getInt("cityCode", 0));
        assertEquals("北京", PreferenceUtil.getString("cityName", ""));
    }
}
