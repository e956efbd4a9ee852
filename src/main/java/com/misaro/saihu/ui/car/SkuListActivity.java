/*
 * Shows the goods entries for one volume, whose id and display name arrive as intent extras.
 * onCreate asks CarManager for the entries and passes it the activity handler. A GET_SKUS_SUCCESS
 * message then swaps in the returned Skus and refreshes SkuAdapter, which reads the outer skus
 * field directly. Tapping a row opens GoodsDetailActivity, or LoginActivity when no token is held.
 * A receiver registered in onCreate and unregistered in onDestroy closes the screen on the
 * "com.saihu.finish" broadcast.
 */
package com.misaro.saihu.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.model.GoodsDetail;
import com.misaro.saihu.model.Skus;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sku_listview)
public class SkuListActivity extends BaseActivity {

    @Event(R.id.title_back)
    private void viewClick(View v) {
        finish();
    }

    @ViewInject(R.id.sku_listview)
    private ListView listView;
    @ViewInject(R.id.sku_list_top)
    private TextView nameText;
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Read from the "volumeId" extra. It falls back to 0 when the caller did not supply it.
     */
    private int volumeId;
    private String name;
    /**
     * Starts as a fresh instance so the adapter has an object to read before any response arrives.
     * A successful fetch replaces the whole object rather than filling this one.
     */
    private Skus skus = new Skus();
    private SkuAdapter adapter;
    @Override
    protected boolean shouldCreateHandler() {
        // Returning true makes BaseActivity provide the handler that CarManager reports back
        // through.
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what) {
            case Constant.MsgWhat.GET_SKUS_SUCCESS:
                dismissProgress();
                // The adapter holds no copy of the list, so reassigning the field and then
                // notifying is enough to redraw the rows.
                skus = (Skus) message.obj;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter's action string must match the one checked in onReceive, or the broadcast is
        // never delivered.
        registerReceiver(receiver, new IntentFilter("com.saihu.finish"));
        volumeId = getIntent().getIntExtra("volumeId", 0);
        name = getIntent().getStringExtra("name");
        // The result comes back as a Message on getHandler(), so the list is filled in
        // handlerMessage, not here.
        CarManager.getInstance().getSkusFromVolume(volumeId, getHandler());
        nameText.setText(name);
        title.setText("商品列表");
        // The progress indicator stays up until the success message dismisses it.
        showProgress();
        adapter = new SkuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty token counts as logged out. The user is sent to log in, and the
                // tapped entry is not opened.
                if (TextUtils.isEmpty(FusionField.token)) {
                    Intent it = new Intent(SkuListActivity.this, LoginActivity.class);
                    SkuListActivity.this.startActivity(it);
                } else {
                    Intent intent = new Intent(SkuListActivity.this, GoodsDetailActivity.class);
                    // The position indexes the same list that getView draws from. The detail
                    // screen gets both the id and the whole GoodsDetail object, which putExtra
                    // requires to be Parcelable or Serializable.
                    intent.putExtra("id", skus.goodsDetailArrayList.get(position).id);
                    intent.putExtra("goods", skus.goodsDetailArrayList.get(position));
                    SkuListActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The only action this receiver is registered for, so any delivered intent ends this
            // screen.
            if (intent.getAction().equals("com.saihu.finish")) {
                finish();
            }
        }
    };

    /**
     * The row count and contents come straight from skus.goodsDetailArrayList. Any change to that
     * list must be followed by notifyDataSetChanged.
     */
    public class SkuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skus.goodsDetailArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsDetail gooddetail = skus.goodsDetailArrayList.get(position);
            ViewHolder viewHolder;
            // Inflates and binds the child views only for a new row. Recycled rows reuse the
            // holder stored in the view's tag, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(SkuListActivity.this).inflate(R.layout.sku_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sku_list_item_img);
                viewHolder.comment = (TextView) convertView.findViewById(R.id.sku_list_item_comment_num);
                viewHolder.skuName = (TextView) convertView.findViewById(R.id.sku_list_item_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.sku_list_item_price);
                viewHolder.score = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // icon can hold several comma-separated image addresses, and only the first one is
            // loaded. With no comma, the whole string is used as one address.
            String[] icons = gooddetail.icon.split(",");
            Picasso.with(SkuListActivity.this).load(icons[0]).into(viewHolder.imageView);
            viewHolder.skuName.setText(gooddetail.title);
            viewHolder.price.setText("¥ " + gooddetail.price);
            // The count is shown in parentheses, so 12 comments display as "(12)".
            viewHolder.comment.setText("(" + gooddetail.commentNum + ")");
            viewHolder.score.setRating(gooddetail.score);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;     //照片
            TextView comment;     //数量
            TextView skuName;    //款式名称
            TextView price;    //  款式价格

            RatingBar score;
        }
    }
}
