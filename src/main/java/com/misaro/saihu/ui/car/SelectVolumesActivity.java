/*
 * Lists the engine volumes for one car model and acts on the tapped one according to the
 * "isSelect" extra. onCreate fetches the volumes for "modelId" through CarManager, and
 * GET_VOLUMES_SUCCESS labels each volume with its brand and model and fills the adapter. A tap
 * either opens SkuListActivity or sends an add or edit request for the user's car through
 * MycarManager. The success replies to those requests broadcast "com.saihu.finish" so the screens
 * of the selection chain close, while failures show a toast and leave the list open.
 */
package com.misaro.saihu.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.manager.MycarManager;
import com.misaro.saihu.model.Volume;
import com.misaro.saihu.model.Volumes;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_city)
public class SelectVolumesActivity extends BaseActivity{
    @ViewInject(R.id.select_city_listview)
    private ListView sortListView;
    private VolumeAdapter adapter;
    /**
     * 0 browses goods for the volume, -1 adds a new car, and any other value is used as the id of
     * the car being edited.
     */
    private int isSelect;
    private int modelId;
    private String modelName;
    private String brandName;
    private int brandId;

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
                this.finish();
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
            case Constant.MsgWhat.GET_VOLUMES_SUCCESS ://获取排量成功
                dismissProgress();
                Volumes volumes = (Volumes) message.obj;
                for (Volume volume : volumes.volumeArrayList){
                    // With brandName "A" and modelName "B", every volume gets the section label "A
                    // > B".
                    volume.setSortLetters(brandName + " > " + modelName);
                }
                adapter.updateListView(volumes.volumeArrayList);
                break;
            // After an add or edit succeeds, "com.saihu.finish" closes the whole
            // selection chain, including SelectCarActivity, and then this screen finishes.
            case Constant.MsgWhat.ADD_MY_CARS_SUCCESS :
                dismissProgress();
                Intent it = new Intent("com.saihu.finish");
                sendBroadcast(it);
                finish();
                break;
            case Constant.MsgWhat.ADD_MY_CARS_FAILED ://添加车辆失败
                dismissProgress();
                Toast.makeText(SelectVolumesActivity.this, "添加车辆失败", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.MODIFY_MY_CARS_SUCCESS :
                dismissProgress();
                it = new Intent("com.saihu.finish");
                sendBroadcast(it);
                finish();
                break;
            case Constant.MsgWhat.MODIFY_MY_CARS_FAILED ://修改车辆失败
                dismissProgress();
                Toast.makeText(SelectVolumesActivity.this, "修改车辆失败", Toast.LENGTH_SHORT).show();
                break;
            // HTTP_ERROR only clears the progress indicator.
            case Constant.HttpResultCode.HTTP_ERROR :
                dismissProgress();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择排量");
        registerReceiver(receiver, new IntentFilter("com.saihu.finish"));
        isSelect = getIntent().getIntExtra("isSelect", 0);
        modelId = getIntent().getIntExtra("modelId", 0);
        modelName = getIntent().getStringExtra("name");
        brandName = getIntent().getStringExtra("brandName");
        brandId = getIntent().getIntExtra("brandId", 0);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browse mode gives the SKU screen the volume id and a title joining brand, model
                // and volume name with spaces, for example "A B 1.6L".
                if(isSelect == 0) {
                    Intent it = new Intent(SelectVolumesActivity.this, SkuListActivity.class);
                    it.putExtra("volumeId", ((Volume) adapter.getItem(position)).id);
                    it.putExtra("name", brandName + " " + modelName + " " + ((Volume) adapter.getItem(position)).getName());
                    startActivity(it);
                }else if(isSelect == -1){
                    // Add mode sends only the volume id, as {"volumeId": id}; a JSONException is
                    // printed and the request is still sent.
                    JSONObject car = new JSONObject();
                    try {
                        car.put("volumeId", ((Volume) adapter.getItem(position)).id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MycarManager.getInstance().addMycars(car.toString(), getHandler());
                    // Progress is shown after the request is sent and is dismissed by the handled
                    // reply cases.
                    showProgress();
                }else{
                    // Edit mode sends the volume id plus isSelect as "id", so isSelect 42 with
                    // volume 7 gives {"volumeId":7,"id":42}; the reply comes back as
                    // MODIFY_MY_CARS_SUCCESS or MODIFY_MY_CARS_FAILED.
                    JSONObject car = new JSONObject();
                    try {
                        car.put("volumeId", ((Volume) adapter.getItem(position)).id);
                        car.put("id", isSelect);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MycarManager.getInstance().editMycars(car.toString(), getHandler());
                    showProgress();
                }
            }
        });

        // The adapter starts empty and is filled when GET_VOLUMES_SUCCESS arrives.
        adapter = new VolumeAdapter(SelectVolumesActivity.this, new Volumes().volumeArrayList);
        sortListView.setAdapter(adapter);
        showProgress();
        CarManager.getInstance().getVolumes(modelId, getHandler());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also fires for this screen's own broadcast after an add or edit, so finish can run
            // twice; the explicit finish in handlerMessage covers the case where the broadcast
            // arrives late.
            if (intent.getAction().equals("com.saihu.finish")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver lives only as long as the
        // screen.
        unregisterReceiver(receiver);
    }
}
