/*
 * Lists the car models of one brand and opens the volume picker for the model tapped. onCreate
 * fetches the models for the "brandId" extra through CarManager, and on GET_CARS_SUCCESS each car
 * gets the section label "国产" before the list replaces the adapter's empty starting list. The
 * "isSelect" value, brand id and brand name are passed on unchanged to SelectVolumesActivity,
 * which decides what a selection does. A receiver for "com.saihu.finish" closes this screen when a
 * later screen completes, and onDestroy unregisters it.
 */
package com.misaro.saihu.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.model.Car;
import com.misaro.saihu.model.Cars;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_cary)
public class SelectCarActivity extends BaseActivity{
    @ViewInject(R.id.select_city_listview)
    private ListView sortListView;
    private CarAdapter adapter;
    /**
     * Mode value that is only passed on to SelectVolumesActivity; this screen never reads it.
     */
    private int isSelect;
    private int brandId;
    private String brandName;
    @ViewInject(R.id.car_brand)
    private TextView carBrand;
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * 按钮点击事件处理
     */
    @Event(value = {
            R.id.title_back})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back ://返回
                SelectCarActivity.this.finish();
                break;
        }
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what) {
            case Constant.MsgWhat.GET_CARS_SUCCESS ://获取车型成功
                dismissProgress();
                Cars cars = (Cars) message.obj;
                // Every car gets the same label, so all of them fall under one section.
                for (Car car : cars.carArrayList){
                    car.setSortLetters("国产");
                }
                adapter.updateListView(cars.carArrayList);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择车型");
        registerReceiver(receiver, new IntentFilter("com.saihu.finish"));
        isSelect = getIntent().getIntExtra("isSelect", 0);
        brandId = getIntent().getIntExtra("brandId", 0);
        brandName = getIntent().getStringExtra("name");
        // Without a "name" extra the brand header is hidden; a null brandName is passed on as an
        // empty string.
        if(!TextUtils.isEmpty(brandName)){
            carBrand.setText(brandName);
        }else{
            carBrand.setVisibility(View.GONE);
        }
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(SelectCarActivity.this, SelectVolumesActivity.class);
                it.putExtra("modelId", ((Car) adapter.getItem(position)).id);
                it.putExtra("name", ((Car) adapter.getItem(position)).getName());
                it.putExtra("brandName", brandName == null ? "" : brandName);
                it.putExtra("brandId", brandId);
                it.putExtra("isSelect", isSelect);
                startActivity(it);
            }
        });

        // The adapter starts with the empty list of a new Cars, so the list can be shown before
        // the fetch replies.
        adapter = new CarAdapter(SelectCarActivity.this, new Cars().carArrayList);
        sortListView.setAdapter(adapter);
        showProgress();
        CarManager.getInstance().getCarType(brandId, getHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver stops once the screen
        // is destroyed.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.saihu.finish")) {
                finish();
            }
        }
    };
}
