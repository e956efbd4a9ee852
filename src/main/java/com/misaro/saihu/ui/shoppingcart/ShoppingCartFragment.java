/*
 * Lists the cart held by CarManager, lets the user tick rows, totals the ticked rows and hands
 * them to YuyueActivity. Ticks live in the checked set, keyed by item. Every refresh goes through
 * update(), which reloads the cart, drops ticks on items that are gone, recomputes the totals and
 * redraws the list. update runs on resume, when the tab becomes visible and after each tap.
 * Checkout needs a token in FusionField; with one, it sends the ticked items in cart order,
 * together with the totals, as extras.
 */
package com.misaro.saihu.ui.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.ui.BaseFragment;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The cart tab: one row per cart item, a tap checks or unchecks it, and "去结算" books the checked
 * items on YuyueActivity.
 */
@ContentView(R.layout.shopping_cart_fragment)
public class ShoppingCartFragment extends BaseFragment {
    /**
     * The single shared instance handed out by newInstance; onDestroy clears it.
     */
    private static ShoppingCartFragment fragment = null;

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.title_back)
    private View back;
    @ViewInject(R.id.shopping_cart_listview)
    private ListView listView;
    @ViewInject(R.id.shopping_cart_total_price)
    private TextView totalPriceText;
    @ViewInject(R.id.shopping_cart_total_count)
    private TextView totalCountText;

    private ArrayList<ShoppingcartItem> cart = new ArrayList<>();
    /**
     * Membership uses ShoppingcartItem's equals and hashCode, and update() keeps only ticks whose
     * item is still in the cart.
     */
    private HashSet<ShoppingcartItem> checked = new HashSet<>();
    private CartAdapter adapter;
    /**
     * Sum of price times buyNum over the checked items, with totalCount the sum of buyNum; both
     * are recomputed by update and sent at checkout.
     */
    private double totalPrices;
    private int totalCount;

    /**
     * Returns the same instance on every call after the first, until that one is destroyed.
     */
    public static Fragment newInstance() {
        // Double-checked creation under the class lock; the unlocked first test skips locking once
        // an instance exists.
        if (fragment == null) {
            synchronized (ShoppingCartFragment.class) {
                if (fragment == null) {
                    fragment = new ShoppingCartFragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText("购物车");
        // The cart is a top-level tab, so the title bar's back button is hidden.
        back.setVisibility(View.GONE);
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShoppingcartItem item = cart.get(position);
                // remove returns false when the item was not ticked, so one tap toggles: a ticked
                // row becomes unticked and an unticked one becomes ticked.
                if (!checked.remove(item)) {
                    checked.add(item);
                }
                update();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onViewCreated; update then returns early because adapter is still
        // null.
        if (isVisibleToUser) {
            update();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with its host: the next newInstance makes a new tab for the next host.
        fragment = null;
    }

    /**
     * Reads the cart afresh, drops checks of items no longer in it and recounts the checked rows.
     */
    private void update() {
        // adapter is set in onViewCreated, so a null adapter means the views are not ready and
        // nothing can be drawn.
        if (adapter == null) {
            return;
        }
        // Replaces the list the adapter reads, so the notifyDataSetChanged below is what brings
        // the rows in line with it.
        cart = CarManager.getInstance().getShoppingCart();
        // Drops ticks on items removed from the cart elsewhere, so the totals and checkout never
        // include them.
        checked.retainAll(cart);
        totalPrices = 0;
        totalCount = 0;
        for (ShoppingcartItem item : checked) {
            // Example: two ticked items, price 12.5 with buyNum 2 and price 3 with buyNum 1, give
            // totalPrices 28 and totalCount 3.
            totalPrices += item.getPrice() * item.buyNum;
            totalCount += item.buyNum;
        }
        // The 0.## pattern keeps at most two decimals and drops trailing zeros, so 28.0 shows as
        // 28 and 12.5 as 12.5.
        totalPriceText.setText("合计：¥" + new DecimalFormat("0.##").format(totalPrices));
        totalCountText.setText("共" + totalCount + "件");
        adapter.notifyDataSetChanged();
    }

    @Event(R.id.shopping_cart_checkout)
    private void viewClick(View view) {
        // An empty or null token means no one is logged in, so the login screen opens and nothing
        // is booked.
        if (TextUtils.isEmpty(FusionField.token)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (checked.isEmpty()) {
            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<ShoppingcartItem> selected = new ArrayList<>();
            // Walks cart rather than the set so that selected keeps the display order; HashSet
            // iteration order is arbitrary.
            for (ShoppingcartItem item : cart) {
                if (checked.contains(item)) {
                    selected.add(item);
                }
            }
            Intent it = new Intent(getActivity(), YuyueActivity.class);
            // The ArrayList travels as a Serializable extra, so each ShoppingcartItem in it must
            // be serializable too.
            it.putExtra("selected", selected);
            it.putExtra("totalPrices", totalPrices);
            it.putExtra("totalCount", totalCount);
            startActivity(it);
        }
    }

    /**
     * Reads the fragment's current cart field on every call, so after update swaps that list,
     * notifyDataSetChanged is all it needs.
     */
    class CartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cart.size();
        }

        @Override
        public Object getItem(int position) {
            return cart.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView, so every field below is set again on each
                // call.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_item, parent, false);
            }
            ShoppingcartItem item = cart.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.shopping_cart_item_img);
            if (!TextUtils.isEmpty(item.iconUrl)) {
                Picasso.with(getActivity()).load(item.iconUrl).into(img);
            } else {
                // Clears a recycled row's picture when this item has no icon; otherwise the
                // previous item's image would stay.
                img.setImageDrawable(null);
            }
            ((TextView) convertView.findViewById(R.id.shopping_cart_item_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.shopping_cart_item_price)).setText("¥" + item.getPrice());
            ((TextView) convertView.findViewById(R.id.shopping_cart_item_count)).setText("x" + item.buyNum);
            ((ImageView) convertView.findViewById(R.id.shopping_cart_item_check)).setImageResource(
                    checked.contains(item) ? R.drawable.check_box_selected : R.drawable.check_box_unselected);
            return convertView;
        }
    }
}
