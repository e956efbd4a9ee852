/*
 * Lets the user pick a city from a list fetched over the network, with the current city marked.
 * onCreate records the current city id and requests the cities through the activity's handler. It
 * then attaches CityAdapter to an empty Citys, and the GET_CITYS_SUCCESS reply swaps in the
 * fetched list and refreshes the list view. Tapping a row stores that city in
 * FusionField.currentCity, saves it to preferences and closes the screen.
 */
package com.misaro.saihu.ui.maintain;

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
import com.misaro.saihu.manager.ShopManager;
import com.misaro.saihu.model.Citys;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_city)
public class SelectCityFromNetActivity extends BaseActivity {

    @Event(R.id.title_back)
    private void viewClick(View v) {
        finish();
    }

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.select_city_listview)
    private ListView listView;

    /**
     * Empty until the GET_CITYS_SUCCESS reply arrives, so the adapter can be attached right away.
     */
    private Citys citys = new Citys();

    private CityAdapter adapter;
    /**
     * Id of the city that gets the check image; getView compares it with each row's city id.
     */
    private int currentId;

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    /**
     * Only GET_CITYS_SUCCESS is handled. It carries a Citys that replaces the whole list; any other
     * message leaves the progress dialog showing.
     */
    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {
            case Constant.MsgWhat.GET_CITYS_SUCCESS:
                dismissProgress();
                citys = (Citys) msg.obj;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(FusionField.currentCity!=null){
            currentId = FusionField.currentCity.id;
        }else{
            // With no current city, the city whose id is 2 is marked instead.
            currentId =2;
        }

        // currentId is fixed before the request, so the mark shows the city that was current when
        // the screen opened.
        ShopManager.getInstance().getCitys(FusionField.currentPhone,getHandler());
        showProgress();
        title.setText("选择城市");
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes citys.cities directly; the list has no header, so list rows and
                // data positions line up.
                FusionField.currentCity = citys.cities.get(position);
                PreferenceUtil.commitString("cityName",FusionField.currentCity.cityName);
                // The choice outlives the app through the "cityName" and "cityCode" preferences,
                // the second holding the id from getId.
                PreferenceUtil.commitInt("cityCode",FusionField.currentCity.getId());
                finish();
            }
        });
    }

    class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return citys.cities.size();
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
            // A new row is inflated on every call; the check image is visible only on the row
            // whose id equals currentId, and hidden with GONE on all others.
            View view = LayoutInflater.from(SelectCityFromNetActivity.this)
                    .inflate(R.layout.city_item, null);
            TextView cityname = (TextView) view.findViewById(R.id.city_name);
            ImageView selected = (ImageView) view.findViewById(R.id.city_selected);
            cityname.setText(citys.cities.get(position).cityName);
            if(currentId==citys.cities.get(position).id){
                selected.setVisibility(View.VISIBLE);
            }else{
                selected.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
