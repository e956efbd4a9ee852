/*
 * onCreate shows progress and asks CarManager for the brands. The Handler reply either fills the
 * adapter or shows a toast. The finish receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the screen.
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
import com.misaro.saihu.model.Brands;
import com.misaro.saihu.model.SortModel;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Lists the car brands. A tap opens SelectCarActivity with the brand and the "isSelect" mode this
 * screen was given (0 browses goods, -1 adds a car, another value edits that car). The
 * "com.saihu.finish" broadcast, sent when the chain is done, closes this screen too.
 */
@ContentView(R.layout.brands_list)
public class BrandsActivity extends BaseActivity {
    @ViewInject(R.id.brands_listview)
    private ListView listView;
    @ViewInject(R.id.title)
    private TextView title;
    private CarAdapter adapter;
    /**
     * Read once from the starting Intent, defaulting to 0, and forwarded unchanged to each
     * SelectCarActivity this screen opens.
     */
    private int isSelect;

    @Event(R.id.title_back)
    private void viewClick(View view) {
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        // Runs for every message, so an HTTP_ERROR, which no case matches, still hides the
        // spinner, but shows no toast.
        dismissProgress();
        switch (message.what) {
            case Constant.MsgWhat.GET_BRANDS_SUCCESS:
                adapter.updateListView(((Brands) message.obj).brands);
                break;
            case Constant.MsgWhat.GET_BRANDS_FAILED:
                // obj is the server's resultMsg on a refused reply, or null when the reply was
                // empty or could not be parsed. null falls back to the built-in text.
                Toast.makeText(this, message.obj == null ? "获取品牌失败" : (String) message.obj, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择品牌");
        registerReceiver(receiver, new IntentFilter("com.saihu.finish"));
        isSelect = getIntent().getIntExtra("isSelect", 0);
        // Starts from whatever a fresh Brands holds, so the list can be shown before the reply
        // arrives. CarAdapter reports 0 rows for a null list.
        adapter = new CarAdapter(this, new Brands().brands);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel brand = adapter.getItem(position);
                Intent it = new Intent(BrandsActivity.this, SelectCarActivity.class);
                // Passes the brand's int id and name along with the unchanged mode.
                it.putExtra("brandId", brand.id);
                it.putExtra("name", brand.getName());
                it.putExtra("isSelect", isSelect);
                startActivity(it);
            }
        });
        showProgress();
        CarManager.getInstance().getBrands(getHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Finishes on any broadcast matching the filter, whatever the Intent's extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
