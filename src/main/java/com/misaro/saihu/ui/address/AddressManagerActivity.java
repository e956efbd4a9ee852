/*
 * Loads the user's addresses through AddressManager on start and shows them with SimpleAdapter,
 * whose rows hold edit, delete and set-default controls. Each row action first stores its address
 * in currentAddress, which the delete dialog and the set-default request read. Edits and new
 * addresses go to AddAddressActivity under request code 32, and the returned address is merged
 * into addressInfos locally. All server replies arrive in handlerMessage on this activity's
 * Handler.
 */
package com.misaro.saihu.ui.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Lists addresses with edit, delete and set-default actions; the set-default and delete replies
 * refetch the whole list.
 */
@ContentView(R.layout.select_address_activity)
public class AddressManagerActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.address_listview)
    private ListView listView;

    @ViewInject(R.id.create_new_address)
    private TextView createNew;

    private SimpleAdapter adapter;

    /**
     * Backing list for SimpleAdapter; every change to it here is followed by notifyDataSetChanged.
     */
    private ArrayList<AddressInfo> addressInfos = new ArrayList<>();

    /**
     * Address of the last tapped row action; the delete dialog's confirm reads it, so it must be
     * set before showDeleteDialog.
     */
    private AddressInfo currentAddress;

    @Event({R.id.title_back, R.id.create_new_address})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.create_new_address:
            {
                Intent intent = new Intent(AddressManagerActivity.this, AddAddressActivity.class);
                // Code 32 is shared with the row edit action; onActivityResult tells new from
                // edited by addressId.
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
        // Progress is dismissed for every reply, including failures and codes not matched below,
        // which leave the list as it is.
        dismissProgress();
        switch (message.what) {
            case Constant.MsgWhat.GET_ADDRESSES_SUCCESS:
                // Cleared first because this reply also follows each set-default or delete, and
                // appending would duplicate rows.
                addressInfos.clear();
                addressInfos.addAll((Collection<AddressInfo>) message.obj);
                adapter.notifyDataSetChanged();
                break;
            case Constant.MsgWhat.SET_DEFAULT_ADDRESS_SUCCESS:
                // The refetch runs without a progress dialog, since the one shown for the action
                // was just dismissed above.
                AddressManager.getInstance().getAddressList(getHandler());
                break;
            case Constant.MsgWhat.DEL_ADDRESS_SUCCESS:
                AddressManager.getInstance().getAddressList(getHandler());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("地址管理");
        adapter = new SimpleAdapter();
        listView.setAdapter(adapter);
        showProgress();
        AddressManager.getInstance().getAddressList(getHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 32 && resultCode == RESULT_OK) {
            // AddAddressActivity puts the saved AddressInfo under "address" with RESULT_OK. An
            // edited one replaces its row, a new one is appended; locally, with no refetch.
            AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("address");
            // row starts at size as a not-found marker, and the loop keeps the last index whose
            // addressId matches. With three addresses, an edited one carrying the second's id
            // gives row 1 and replaces it, while a new id leaves row 3 and is appended.
            int row = addressInfos.size();
            for (int i = 0; i < addressInfos.size(); i++) {
                if (addressInfos.get(i).addressId.equals(addressInfo.addressId)) {
                    row = i;
                }
            }
            if (row < addressInfos.size()) {
                addressInfos.set(row, addressInfo);
            } else {
                addressInfos.add(addressInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads addressInfos directly, so getCount and getItem reflect the list at each layout pass.
     */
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
            // Every row reports id 0; nothing in this screen uses item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and stores the found child
            // views in a ViewHolder tag so reuse skips findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.address_manager_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.user_address_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.user_phone);
                holder.addressText = (TextView) convertView.findViewById(R.id.user_address_detail);
                holder.modifyText = (TextView) convertView.findViewById(R.id.user_address_modify);
                holder.deleteText = (TextView) convertView.findViewById(R.id.user_address_delete);
                holder.setDefaultLayout = (LinearLayout) convertView.findViewById(R.id.user_address_set_default);
                holder.activedImg = (ImageView) convertView.findViewById(R.id.user_address_active_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so each listener below acts on the address of this bind, not of
            // the row the recycled view showed earlier.
            final AddressInfo addressInfo = (AddressInfo) getItem(position);
            holder.nameText.setText(addressInfo.name);
            holder.phoneText.setText(addressInfo.phone);
            // Province, city and detail are joined with no separator.
            holder.addressText.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
            // The check image reflects the active flag as the server sent it; after set-default
            // succeeds, the refetch brings the new flags.
            if(addressInfo.active) {
                holder.activedImg.setImageResource(R.drawable.check_box_selected);
            } else {
                holder.activedImg.setImageResource(R.drawable.check_box_unselected);
            }

            // Listeners are replaced on every bind because row views are recycled.
            holder.modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAddress = addressInfo;
                    Intent intent = new Intent(AddressManagerActivity.this, AddAddressActivity.class);
                    // Passing the address makes AddAddressActivity edit it and keep its id for the
                    // match in onActivityResult.
                    intent.putExtra("address", addressInfo);
                    startActivityForResult(intent, 32);
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAddress = addressInfo;
                    showDeleteDialog();
                }
            });

            holder.setDefaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAddress = addressInfo;
                    showProgress();
                    AddressManager.getInstance().setDefaultAddress(getHandler(), currentAddress.addressId);
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView modifyText;
        TextView deleteText;
        LinearLayout setDefaultLayout;
        ImageView activedImg;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该地址吗？");
        // Confirm deletes currentAddress by id and shows progress until the reply; the neutral
        // button only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress();
                AddressManager.getInstance().deleteAddress(getHandler(), currentAddress.addressId);
            }
        })
        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
}
