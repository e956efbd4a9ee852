/*
 * Runs three Robolectric checks on the real screens against the seeded backend, using
 * TestSupport's taps, list picks and looper waits. The order form comes from ShopTest.orderForm,
 * and OrderTest.chooseShop switches its shop so the recomputed total can be read back. The
 * province and city screens return results, which back() hands to the screen that started them.
 * The address form's city popup is driven by turning its NumberPicker wheels through a private
 * framework method.
 */
package com.misaro.saihu;

import static com.misaro.saihu.OrderTest.chooseShop;
import static com.misaro.saihu.ShopTest.orderForm;
import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.misaro.saihu.ui.address.AddAddressActivity;
import com.misaro.saihu.ui.location.SelectCityActivity;
import com.misaro.saihu.ui.location.SelectProvinceActivity;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.shoppingcart.YuyueActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the shop and city features rest on: first-order check per shop, backing out, the city wheels. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Before
    public void setUp() {
        // Reseeds the backend and resets the app's statics, so the seeded finished order and a
        // blank current city hold at the start of each test.
        freshBackend();
    }

    @After
    public void tearDown() {
        // Ends the screens this test opened, newest first, so none carries into the next test.
        closeAll();
    }

    @Test
    public void firstOrderDiscountOnlyAtAShopWhereTheUserHasNoOrder() {
        signIn();
        YuyueActivity form = orderForm();
        TextView total = form.findViewById(R.id.all_prices);
        // At the first shop, where the user has already ordered, no first-order reduction applies
        // and the full 328.0 shows.
        assertEquals("总价：¥328.0", total.getText().toString());
        chooseShop(form, 2); // 陆家嘴: no order of this user yet, so the SKU's first-order 30 comes off
        // until keeps running the main looper for up to five seconds, because the new total may
        // appear only after queued work runs.
        until(() -> "总价：¥298.0".equals(total.getText().toString()));
        chooseShop(form, 0); // 人民广场: the seeded finished order was there
        // Back at the shop with the order, the 30 comes back on: 298.0 + 30 = 328.0, so the check
        // is made per shop and not once per user.
        until(() -> "总价：¥328.0".equals(total.getText().toString()));
    }

    @Test
    public void backingOutOfTheCityListKeepsTheCurrentCity() {
        MainActivity main = main();
        // Tapping the city label starts the province list, and next builds whatever screen was
        // started.
        tap(main, R.id.top_location_text);
        SelectProvinceActivity provinces = next(main, SelectProvinceActivity.class);
        ListView list = provinces.findViewById(R.id.select_city_listview);
        pick(list, 2); // 广东
        SelectCityActivity cities = next(provinces, SelectCityActivity.class);
        ListView cityList = cities.findViewById(R.id.select_city_listview);
        // The city list follows the province picked: index 2 gives two rows, with 深圳 second.
        assertEquals(2, cityList.getAdapter().getCount());
        assertEquals("深圳", text(row(cityList, 1), R.id.simple_textview));

        // Leaving through the title bar's back button must finish the screen with no result set,
        // so RESULT_CANCELED is returned.
        tap(cities, R.id.title_back);
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
        // back waits for the city screen to finish and delivers its cancelled result; the province
        // screen must stay open, unlike after a real pick in ShopTest.
        back(provinces, cities);
        assertFalse(provinces.isFinishing());
        // The city the main screen set up is still current, and nothing was written under
        // cityCode, so the default 0 comes back.
        assertEquals(2, FusionField.currentCity.id);
        assertEquals(0, PreferenceUtil.getInt("cityCode", 0));
    }

    /** A wheel turned by a user settles on index and tells its listener (the framework's own step). */
    static void turn(NumberPicker wheel, int index) throws Exception {
        // NumberPicker.setValue does not notify the value-change listener, so the private
        // setValueInternal is reached by reflection instead.
        Method settle = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        settle.setAccessible(true);
        // The true argument is the notify flag, which makes the picker call its
        // OnValueChangedListener as a user's turn would.
        settle.invoke(wheel, index, true);
    }

    @Test
    public void cityPickerCityWheelFollowsTheProvinceAndTheFormHearsTheChoice() throws Exception {
        AddAddressActivity form = open(AddAddressActivity.class);
        // The tap shows a PopupWindow, and popup reads the latest one from the shadow application.
        tap(form, R.id.add_address_select_city);
        View pop = popup(form);
        ViewGroup picker = pop.findViewById(R.id.citypicker);
        // The wheels are taken by position: the picker's first child is the province wheel and its
        // second is the city wheel.
        NumberPicker province = (NumberPicker) picker.getChildAt(0), city = (NumberPicker) picker.getChildAt(1);
        assertArrayEquals(new String[] {"北京", "上海", "广东", "江苏", "浙江"}, province.getDisplayedValues());
        // Before any turn, the city wheel holds only the first province's single city.
        assertArrayEquals(new String[] {"北京"}, city.getDisplayedValues());

        // The city wheel is refilled only through the listener that turn fires, so this checks
        // that the listener is wired.
        turn(province, 2);
        assertArrayEquals(new String[] {"广州", "深圳"}, city.getDisplayedValues());
        turn(city, 1);
        // Confirming writes the province and the city into the form, joined by two spaces.
        tap(pop, R.id.Select_City_Ok);
        assertEquals("广东  深圳", text(form, R.id.add_address_city));
    }
}
