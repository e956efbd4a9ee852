/*
 * Loads the provinces as the children of region 0 and lists their names. A tap loads that
 * province's children as Cityinfo entries and starts SelectCityActivity for a result with request
 * code 1. The returned city becomes FusionField.currentCity and is saved as "cityName" and
 * "cityCode".
 */
package com.misaro.saihu.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.model.AreaInfo;
import com.misaro.saihu.model.City;
import com.misaro.saihu.model.Cityinfo;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Lists the provinces; a province opens SelectCityActivity with its cities, and the city chosen
 * there becomes the current city (saved like SelectCityFromNetActivity does) and closes this
 * screen with RESULT_OK.
 */
@ContentView(R.layout.select_city)
public class SelectProvinceActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.select_city_listview)
    private ListView listView;

    private ArrayList<AreaInfo> provinces;

    @Event(R.id.title_back)
    private void viewClick(View v) {
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择省份");
        provinces = AreaInfo.load(this, 0);
        ArrayList<String> names = new ArrayList<>();
        // Names are added in the order of provinces, so a list position indexes provinces
        // directly.
        for (AreaInfo province : provinces) {
            names.add((String) province.getData("regionname"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.simple_textview, R.id.simple_textview, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Cityinfo> cities = new ArrayList<>();
                // The cast expects regionid to be stored as a Long.
                long provinceId = (Long) provinces.get(position).getData("regionid");
                for (AreaInfo city : AreaInfo.load(SelectProvinceActivity.this, provinceId)) {
                    // The id is carried as a string and turned back into an int by
                    // Integer.parseInt when the result returns. For example, 110100 travels as
                    // "110100".
                    cities.add(new Cityinfo(String.valueOf(city.getData("regionid")),
                            (String) city.getData("regionname")));
                }
                Intent it = new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
                it.putParcelableArrayListExtra("citylist", cities);
                startActivityForResult(it, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A back press in the city list leaves the current city
        // unchanged and keeps this screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Cityinfo cityinfo = data.getParcelableExtra("cityInfo");
        FusionField.currentCity = new City(Integer.parseInt(cityinfo.id), "", cityinfo.city_name);
        PreferenceUtil.commitString("cityName", FusionField.currentCity.cityName);
        // cityCode is saved as the same id the City was built with.
        PreferenceUtil.commitInt("cityCode", FusionField.currentCity.getId());
        setResult(RESULT_OK);
        finish();
    }
}
