/*
 * Lets the user pick one city from a list the caller supplies. onCreate reads a Parcelable list
 * from the "citylist" extra before creating SimpleAdapter, because the adapter reads city_list
 * directly. Tapping a row puts that Cityinfo into the result under "cityInfo" with RESULT_OK and
 * closes the screen. No handler is created, since nothing is loaded asynchronously.
 */
package com.misaro.saihu.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.model.Cityinfo;
import com.misaro.saihu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_city)
public class SelectCityActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @Event(R.id.title_back)
    private void viewClick(View v){
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
    /**
     * This initial list is replaced by the caller's list in getaddressinfo, so the adapter shows
     * only what the intent carried.
     */
    private  List<Cityinfo> city_list=new ArrayList<>();
    @ViewInject(R.id.select_city_listview)
    private ListView listView;
    private SimpleAdapter adapter;
    @Override
    protected boolean shouldCreateHandler() {
        // No handler is needed because all data comes from the launching intent.
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {

    }
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         title.setText("选择城市");
         // Runs before the adapter is created so that getCount sees the caller's list.
         getaddressinfo();
         adapter = new SimpleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cityinfo cityinfo=city_list.get(position);
                Intent intent = new Intent();
                // Cityinfo came out of a Parcelable list, so it can be put back into the result
                // intent as a Parcelable.
                intent.putExtra("cityInfo",cityinfo);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
    private void getaddressinfo(){
        city_list=getIntent().getParcelableArrayListExtra("citylist");
    }
    class SimpleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return city_list.size();
        }

        @Override
        public Object getItem(int position) {
            return city_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click listener relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated with the application context and keep their TextView in a
            // holder stored as the view tag. Recycled rows only need to be rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.simple_textview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.simple_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Cityinfo areaInfo = (Cityinfo) getItem(position);
            holder.textView.setText(areaInfo.getCity_name());
            return convertView;
        }
    }

    class ViewHolder {
        TextView textView;
    }
}
