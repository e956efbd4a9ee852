/*
 * Picker screen: it fetches the address list through AddressManager, marks the row whose addressId
 * equals the "selected" extra, and on a row tap returns that address as the "address" extra with
 * RESULT_OK and finishes. A new address created through AddAddressActivity is appended locally
 * without refetching. The fetch result arrives in handlerMessage on this activity's Handler.
 */
package com.misaro.saihu.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.AddressManager;
import com.misaro.saihu.model.AddressInfo;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;

import java.util.ArrayList;
import java.util.Collection;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_address_activity)
public class SelectAddressActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.address_listview)
    private ListView listView;

    @ViewInject(R.id.create_new_address)
    private TextView createNew;

    private SimpleAdapter adapter;

    /**
     * Filled only by the fetch in onCreate and by new addresses from AddAddressActivity; row
     * positions index it directly.
     */
    private ArrayList<AddressInfo> addressInfos = new ArrayList<>();

    /**
     * Replaced in onCreate by the "selected" extra and compared with each row's addressId to place
     * the check mark.
     */
    private String selectedId = "";

    @Event({R.id.title_back, R.id.create_new_address})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.create_new_address:
            {
                Intent intent = new Intent(SelectAddressActivity.this, AddAddressActivity.class);
                // Launched without an "address" extra, so AddAddressActivity builds a new address
                // and onActivityResult can append it.
                startActivityForResult(intent, 32);
            }
            break;
        }
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        // Dismisses progress for every code, not only GET_ADDRESSES_SUCCESS.
        dismissProgress();
        switch (message.what) {
            case Constant.MsgWhat.GET_ADDRESSES_SUCCESS:
                // Appends rather than replacing; this screen makes only the one fetch in onCreate,
                // so the list starts empty.
                addressInfos.addAll((Collection<AddressInfo>) message.obj);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择地址");
        selectedId = getIntent().getStringExtra("selected");
        adapter = new SimpleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position indexes addressInfos, which matches the adapter's order since getItem
                // reads the same list.
                intent.putExtra("address", addressInfos.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The list stays empty until the reply arrives, with the dialog covering the screen
        // meanwhile.
        showProgress();
        AddressManager.getInstance().getAddressList(getHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 32 && resultCode == RESULT_OK) {
            // Added at the end with no addressId match, since this screen launches
            // AddAddressActivity only for new addresses.
            AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("address");
            addressInfos.add(addressInfo);
            adapter.notifyDataSetChanged();
        }
    }

    class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return addressInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are found once per inflated view and cached in the ViewHolder tag for
            // recycled rows.
            if(convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.address_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.add_order_user_address_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.add_order_user_phone);
                holder.addressText = (TextView) convertView.findViewById(R.id.add_order_user_address_detail);
                holder.selectedImg = (ImageView) convertView.findViewById(R.id.address_item_selected);
                holder.modifyImg = (ImageView) convertView.findViewById(R.id.address_item_modify);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AddressInfo addressInfo = (AddressInfo) getItem(position);
            holder.nameText.setText(addressInfo.name);
            holder.phoneText.setText(addressInfo.phone);
            // Province, city and detail are concatenated with no separator, as in the manager
            // screen's rows.
            holder.addressText.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
            // Both branches set visibility so a recycled row does not keep another row's mark;
            // INVISIBLE keeps the mark's space in the layout.
            if(selectedId.equals(addressInfo.addressId)) {
                holder.selectedImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImg.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        ImageView selectedImg;
        ImageView modifyImg;
    }
}
