/*
 * Shows the user's saved cars in a list. From it the user can open BrandsActivity, delete a car
 * after confirming, or mark one car as active. Every server call goes through MycarManager with
 * this activity's handler, and the results come back to handlerMessage, which replaces myCarsList
 * and refreshes the adapter. Deleting a car or changing the active car does not edit the list
 * locally; those results trigger a full reload instead. The adapter reads myCarsList on every
 * call, so replacing that field and notifying is enough to redraw the list.
 */
package com.misaro.saihu.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.MycarManager;
import com.misaro.saihu.model.MyCarModel;
import com.misaro.saihu.model.MyCarsList;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.car.BrandsActivity;
import com.misaro.saihu.util.Constant;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_cars_list)
public class MyCarsActivity extends BaseActivity {
    @ViewInject(R.id.my_cars_listview)
    private ListView listView;

    private MycarAdapter adapter;

    /**
     * Replaced as a whole by each successful fetch. Item clicks, deletes and the adapter all index
     * into whichever list it holds at that moment, so a position only matches the latest fetch.
     */
    private MyCarsList myCarsList = new MyCarsList();

    @Event({R.id.title_back, R.id.title_right})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent(this, BrandsActivity.class);
                intent.putExtra("isSelect", -1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Enabled because every MycarManager call here passes getHandler() to receive its result.
     */
    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Runs before the switch for every incoming message, so a code without a case here only
        // clears the indicator and leaves the list as it was.
        dismissProgress();

        switch (msg.what) {
            case Constant.MsgWhat.GET_MY_CARS_SUCCESS: {
                myCarsList = (MyCarsList) msg.obj;
                adapter.notifyDataSetChanged();
            }
            break;

            case Constant.MsgWhat.DELETE_MY_CARS_SUCCESS: {
                // A successful delete reloads the whole list rather than removing the row locally,
                // and the following GET_MY_CARS_SUCCESS redraws it.
                MycarManager.getInstance().getMycars(getHandler());
            }
            break;

            // Success and failure of an active-car change are handled alike: either way the list
            // is fetched again, so each checkbox ends up showing the server's is_active value
            // after being cleared on tap.
            case Constant.MsgWhat.CHANGE_MY_CARS_FAILED:
            case Constant.MsgWhat.CHANGE_MY_CARS_SUCCESS: {
                MycarManager.getInstance().getMycars(getHandler());
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MycarAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens BrandsActivity with the tapped car's id in isSelect, looked up by position
                // in the current myCarsList.
                Intent intent = new Intent(MyCarsActivity.this, BrandsActivity.class);
                intent.putExtra("isSelect", myCarsList.myCarModels.get(position).id);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog dialog = new AlertDialog.Builder(MyCarsActivity.this)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position was captured when the dialog opened, but the id is
                                // read from myCarsList when the user confirms. A reload in between
                                // therefore resolves to whatever car sits at that position then.
                                MycarManager.getInstance().deleteMycars(myCarsList.myCarModels.get(position).id, getHandler());
                                MyCarsActivity.this.showProgress("正在删除");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setTitle("删除")
                        .setMessage("确定删除该车辆吗？")
                        .create();

                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches on every resume, not only on creation, so returning from BrandsActivity reloads
        // the list. The progress indicator is cleared by the next message handled.
        MycarManager.getInstance().getMycars(getHandler());
        showProgress();
    }

    class MycarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myCarsList.myCarModels.size();
        }

        @Override
        public Object getItem(int position) {
            return myCarsList.myCarModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Child views are inflated and looked up only when no recycled row is passed in;
            // otherwise the holder stored as the tag is reused. For that reason every field below
            // must be reset for each position.
            if (null == convertView) {
                convertView = LayoutInflater.from(MyCarsActivity.this).inflate(R.layout.my_car_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_car_item_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.my_car_item_name);
                viewHolder.selected = (CheckBox) convertView.findViewById(R.id.my_car_item_chekbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            MyCarModel carModel = myCarsList.myCarModels.get(position);
            viewHolder.name.setText(carModel.allName);

            Picasso.with(MyCarsActivity.this).load(carModel.icon).into(viewHolder.imageView);

            // Only an is_active value of exactly 1 counts as checked; any other value, such as 0
            // or 2, clears the box. The explicit reset matters because recycled rows keep their
            // earlier state.
            if (carModel.is_active == 1) {
                viewHolder.selected.setChecked(true);
            } else {
                viewHolder.selected.setChecked(false);
            }

            // A new listener is attached on each bind, so the captured position matches the row
            // now shown rather than the one the recycled view held before.
            viewHolder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先取消勾选，等刷新列表后再按服务端结果显示
                    ((CheckBox) v).setChecked(false);
                    // handlerMessage reloads the list on either change result code.
                    MycarManager.getInstance().changeActiveCar(((MyCarModel)(getItem(position))).id, getHandler());
                }
            });
            return convertView;
        }


        /**
         * Keeps the row's child views so recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder {
            ImageView imageView;
            TextView name;
            CheckBox selected;
        }
    }
}
