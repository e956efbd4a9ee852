/*
 * Shows the user's orders in two swipeable tabs: orders whose dstatus is 3 in one, every other
 * order in the second. Each onResume asks OrderManager for the list and passes getHandler(), and
 * handlerMessage splits the reply into finishList and unfinishList. The two OrderAdapter instances
 * read those lists by reference. Long-pressing an unfinished order confirms, stores it in
 * currentDetail and requests deletion, and the success message removes that object from the list.
 * Each row shows price, a date and either an action button or a status text, chosen from the
 * invoice, payment and delivery status fields.
 */
package com.misaro.saihu.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.OrderManager;
import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.model.OrderList;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.shoppingcart.InvoiceActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.order_list)
public class OrderListActivity extends BaseActivity {
    @ViewInject(R.id.order_list_tabs)
    private TabLayout mTabLayout;
    @ViewInject(R.id.order_list_tab_view)
    private ViewPager mViewPager;
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Page titles, index-aligned with mViewList: index 0 is the finished page and index 1 the
     * unfinished page.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();

    private LayoutInflater mInflater;
    private View view1;
    private View view2;
    private ListView finishListview;
    private ListView unfinishListview;

    /**
     * The adapters hold these same list objects, so handlerMessage clears and refills them in
     * place. The click listeners also index them by row position.
     */
    private ArrayList<OrderDetail> finishList = new ArrayList<>();
    private ArrayList<OrderDetail> unfinishList = new ArrayList<>();
    private OrderAdapter adapter1;
    private OrderAdapter adapter2;

    /**
     * The order picked in the delete dialog, kept until DELETE_ORDER_SUCCESS arrives so that same
     * object can be removed. Starting a second deletion before the first reply overwrites it.
     */
    private OrderDetail currentDetail;

    @Event(R.id.title_back)
    private void viewCLick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Returning true makes getHandler() available. It is passed to OrderManager, and replies with
     * the Constant.MsgWhat codes handled below arrive in handlerMessage.
     */
    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Runs for every message, matched or not, so the spinner started in onCreate or the delete
        // dialog is hidden on any reply.
        dismissProgress();
        switch (msg.what) {
            // order list loaded
            case Constant.MsgWhat.GET_ORDER_LIST_SUCCESS:
                // Both lists are cleared first so the reload on each resume does not duplicate
                // rows. Example: orders with dstatus 1, 3, 0 put the 3 into finishList and the
                // other two into unfinishList.
                OrderList list = (OrderList) msg.obj;
                unfinishList.clear();
                finishList.clear();
                for (OrderDetail detail : list.orderDetailArrayList) {
                    if (detail.dstatus == 3) {
                        finishList.add(detail);
                    } else {
                        unfinishList.add(detail);
                    }
                }
                // setList hands over the objects the adapters already hold. The notify calls are
                // what make both ListViews redraw.
                adapter1.setList(finishList);
                adapter2.setList(unfinishList);
                adapter2.notifyDataSetChanged();
                adapter1.notifyDataSetChanged();
                break;
            // order deleted
            case Constant.MsgWhat.DELETE_ORDER_SUCCESS:
                dismissProgress();
                // Removes the first element equal to currentDetail. Deleting is only offered on
                // the unfinished tab, so only adapter2 is refreshed; the next onResume reloads
                // from OrderManager.
                unfinishList.remove(currentDetail);
                adapter2.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate runs before onResume, so adapter1 and adapter2 exist before any reply reaches
        // handlerMessage. Coming back from the detail or invoice screens reloads the list.
        OrderManager.getInstance().getOrderList(getHandler());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("订单列表");
        mInflater = LayoutInflater.from(this);
        // The same layout is inflated twice, each copy with its own order_listview, so
        // findViewById on each root yields a separate ListView. The parent is null because
        // instantiateItem attaches them later.
        view1 = mInflater.inflate(R.layout.order_list_view, null);
        view2 = mInflater.inflate(R.layout.order_list_view, null);
        finishListview = (ListView) view1.findViewById(R.id.order_listview);
        unfinishListview = (ListView) view2.findViewById(R.id.order_listview);
        mViewList.add(view1);
        mViewList.add(view2);

        mTitleList.add("已完成订单");
        mTitleList.add("未完成订单");
        // mTitleList is filled before the adapter is attached because the tabs take their labels
        // from getPageTitle, which reads it.
        MyPagerAdapter mAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabsFromPagerAdapter(mAdapter);

        adapter1 = new OrderAdapter();
        adapter1.setList(finishList);
        finishListview.setAdapter(adapter1);
        adapter2 = new OrderAdapter();
        adapter2.setList(unfinishList);
        unfinishListview.setAdapter(adapter2);

        // Opens OrderDetailActivity with the tapped order under the "model" extra. position
        // indexes unfinishList, the list behind this ListView.
        unfinishListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                it.putExtra("model", unfinishList.get(position));
                startActivity(it);
            }
        });
        finishListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                it.putExtra("model", finishList.get(position));
                startActivity(it);
            }
        });
        // Long press is wired only on the unfinished tab. Returning true consumes the gesture, so
        // the item click does not also open the detail screen.
        unfinishListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog alertDialog = new AlertDialog.Builder(OrderListActivity.this).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Saved before the request so DELETE_ORDER_SUCCESS knows which row to
                        // drop.
                        currentDetail = unfinishList.get(position);
                        OrderManager.getInstance().deleteOrder(unfinishList.get(position).id, getHandler());
                        showProgress();
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setTitle("删除订单")
                        .setMessage("确定删除订单吗？")
                        .create();

                alertDialog.show();
                return true;
            }
        });
        // Hidden by the first handler message, which answers the request onResume sends.
        showProgress();
    }

    /**
     * Whole days from date1 to date2, both in milliseconds; integer division truncates, and the
     * result is negative if date2 is earlier. Example: 30.9 days gives 30 and 31.2 days gives 31.
     */
    private long diffDate(long date1, long date2) {
        return (date2 - date1) / (1000 * 60 * 60 * 24);
    }

    /**
     * Serves the two pre-inflated pages. instantiateItem attaches the stored view and returns it
     * as its own key, which is why isViewFromObject compares identity. destroyItem detaches the
     * view, so it is reused rather than re-inflated.
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();

        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mTitleList.get(position);
        }
    }

    /**
     * Renders whatever list setList supplied. setList must have been called before the ListView
     * asks for getCount.
     */
    class OrderAdapter extends BaseAdapter {

        private ArrayList<OrderDetail> list;

        public void setList(ArrayList<OrderDetail> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0, so the click listeners rely on position instead of id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // The holder is built once per inflated row and stored as the tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.order_list_item_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.order_list_item_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.order_list_item_price);
                viewHolder.num = (TextView) convertView.findViewById(R.id.order_list_item_num);
                viewHolder.button = (TextView) convertView.findViewById(R.id.order_list_item_pay);
                viewHolder.textStatus = (TextView) convertView.findViewById(R.id.order_list_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OrderDetail orderDetail = list.get(position);
            viewHolder.name.setText(orderDetail.skuName);
            Picasso.with(OrderListActivity.this).load(orderDetail.icon).into(viewHolder.imageView);
            // Visibility and text are set on every branch because a recycled row keeps the
            // previous order's state. The finished, not-invoiced branch then replaces this
            // background with a gray color.
            viewHolder.button.setBackgroundResource(R.drawable.pay_yellow_btn);
            if (orderDetail.dstatus == 3) {
                viewHolder.price.setText("价格 ¥：" + orderDetail.amount);
                viewHolder.num.setText("完成时间：" + DateUtils.formatToNormalStyle(orderDetail.lastDate));

                // invoiceStatus 0 shows the invoice-request button; 1 shows the pending text; any
                // other value shows the issued text.
                if (orderDetail.invoiceStatus == 0) {
                    viewHolder.button.setVisibility(View.VISIBLE);
                    viewHolder.textStatus.setVisibility(View.GONE);

                    viewHolder.button.setText("索要发票");
                    viewHolder.button.setBackgroundColor(getResources().getColor(R.color.gray));
                    // Reads finishList because rows with dstatus 3 come only from adapter1's list,
                    // and position matches that list.
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(OrderListActivity.this, InvoiceActivity.class);
                            it.putExtra("order", finishList.get(position));
                            startActivity(it);
                        }
                    });
                    // invoices can only be requested within 30 days of completion
                    if (diffDate(orderDetail.lastDate, System.currentTimeMillis()) > 30) {
                        // Example: completed 31.2 days ago gives diffDate 31, so the button is
                        // hidden; 30.9 days gives 30, so it stays visible.
                        viewHolder.button.setVisibility(View.GONE);
                    }
                } else {
                    if (orderDetail.invoiceStatus == 1) {
                        viewHolder.button.setVisibility(View.GONE);
                        viewHolder.textStatus.setVisibility(View.VISIBLE);
                        viewHolder.textStatus.setText("待开票");
                    } else {
                        viewHolder.button.setVisibility(View.GONE);
                        viewHolder.textStatus.setVisibility(View.VISIBLE);
                        viewHolder.textStatus.setText("已开票");

                    }
                }
            } else {
                viewHolder.num.setText("下单时间：" + DateUtils.formatToNormalStyle(orderDetail.createdDate));
                viewHolder.price.setText("价格 ¥：" + orderDetail.amount);

                // payStatus 0 shows the pay button; 1 shows the paid, awaiting-shipment text; any
                // other value hides both views.
                if (orderDetail.payStatus == 0) {
                    viewHolder.button.setText("支付");
                    viewHolder.button.setVisibility(View.VISIBLE);
                    viewHolder.textStatus.setVisibility(View.GONE);
                } else {
                    if (orderDetail.payStatus == 1) {
                        viewHolder.button.setVisibility(View.GONE);
                        viewHolder.textStatus.setVisibility(View.VISIBLE);
                        viewHolder.textStatus.setText("已支付，等待发货");
                    } else {
                        viewHolder.button.setVisibility(View.GONE);
                        viewHolder.textStatus.setVisibility(View.GONE);
                    }
                }
                // Checked after the payment branch, so wuliuStatus 1 overrides it with the
                // awaiting-receipt text.
                if (orderDetail.wuliuStatus == 1) {
                    viewHolder.button.setVisibility(View.GONE);
                    viewHolder.textStatus.setVisibility(View.VISIBLE);
                    viewHolder.textStatus.setText("待收货");
                }

                // Attached even when the button is hidden. It reads unfinishList because rows
                // without dstatus 3 come only from that list.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                        it.putExtra("model", unfinishList.get(position));
                        startActivity(it);
                    }
                });

            }


            return convertView;
        }

        /**
         * Caches a row's child views. button is a TextView given a button background.
         */
        class ViewHolder {
            TextView button;                  // 支付
            TextView textStatus;              // 状态
            ImageView imageView;
            TextView name;
            TextView price;
            TextView num;
        }

    }
}
