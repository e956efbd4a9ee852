/*
 * Shows the shops that ShopManager returns for the current phone and city, either as a list or as
 * markers on a Baidu map, and the two header buttons switch which one is visible. onCreate sets up
 * the adapter, starts the fetch, shows a progress indicator and centres the map on the
 * application's location. The result arrives as GET_SHOPLIST_SUCCESS in handlerMessage, which
 * swaps in the new Shops, refreshes the list and rebuilds the markers. When the "isSelected" extra
 * is true, tapping a list row or a marker's address returns that Shop under "shopInfo" with
 * RESULT_OK and finishes. Tapping a marker highlights it and opens an info window whose navigation
 * text launches a geo: intent.
 */
package com.misaro.saihu.ui.maintain;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.misaro.saihu.BaseApplication;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.ShopManager;
import com.misaro.saihu.model.Shop;
import com.misaro.saihu.model.Shops;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.select_maintrain_shop)
public class MainTrainShopListActivity extends BaseActivity {
    /**
     * Starts as a fresh Shops that the adapter and onCreate's first addMarkersToMap read;
     * handlerMessage later replaces the whole object.
     */
    private Shops shops = new Shops();
    @ViewInject(R.id.reair_shop_listview)
    private ListView listView;
    private ShopAdapter adapter;
    private InfoWindow mInfoWindow;
    /**
     * Taken from the "isSelected" extra; when false, row taps and info-window address taps do
     * nothing.
     */
    private boolean selectShop;
    /**
     * True after the list button and false after the map button; onCreate never sets it, so it
     * starts false.
     */
    private boolean listOrMap;
    @ViewInject(R.id.title)
    private TextView title;
   //切换两种样式的按钮
    @ViewInject(R.id.show_shop_in_list)
    private TextView showList;
    @ViewInject(R.id.show_shop_in_map)
    private TextView showMap;
    //显示地图相关的控件

    private BaiduMap mBaiduMap;
    /**
     * The last tapped marker, kept so its icon can go back to bd when another marker is tapped.
     */
    private Marker previousMarker;
    @ViewInject(R.id.bmapView)
    private MapView mMapView;

    /**
     * Normal marker icon; it is recycled in onDestroy after the map view is destroyed.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.index1_6);

    /**
     * Icon for the currently selected marker.
     */
    BitmapDescriptor bdGround = BitmapDescriptorFactory
            .fromResource(R.drawable.index1_6color);

    /**
     * xUtils binds this to clicks on the three ids, so each case must match one id in the
     * annotation.
     */
    @Event(value={R.id.show_shop_in_list,R.id.show_shop_in_map,R.id.title_back})
    private void viewClick(View view){
        switch (view.getId()){
            case R.id.show_shop_in_list:
                listOrMap=true;
                mMapView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showList.setTextColor(getResources().getColor(R.color.yellow_text));
                showMap.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
                Drawable drawable01= getResources().getDrawable(R.drawable.shop_show_in_list_active);
                Drawable drawable02= getResources().getDrawable(R.drawable.shop_show_in_map_normal);
                // Both icons are bounded to drawable01's size so they match, because
                // setCompoundDrawables draws a drawable only within bounds that have been set.
                drawable02.setBounds(0, 0, drawable01.getMinimumWidth(),drawable01.getMinimumHeight());
                drawable01.setBounds(0, 0, drawable01.getMinimumWidth(),drawable01.getMinimumHeight());
                showMap.setCompoundDrawables(drawable02, null, null, null);
                showList.setCompoundDrawables(drawable01,null,null,null);
                break;
            case R.id.show_shop_in_map:
                listOrMap=false;
                mMapView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                showMap.setTextColor(getResources().getColor(R.color.yellow_text));
                showList.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
                drawable01= getResources().getDrawable(R.drawable.shop_show_in_list_normal);
                drawable02= getResources().getDrawable(R.drawable.shop_show_in_map_active);
                drawable02.setBounds(0, 0, drawable01.getMinimumWidth(),drawable01.getMinimumHeight());
                drawable01.setBounds(0, 0, drawable01.getMinimumWidth(),drawable01.getMinimumHeight());
                showMap.setCompoundDrawables(drawable02, null, null, null);
                showList.setCompoundDrawables(drawable01,null,null,null);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }
    /**
     * Returning true makes BaseActivity supply the handler that onCreate passes to ShopManager and
     * whose messages reach handlerMessage.
     */
    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what) {
            case Constant.MsgWhat.GET_SHOPLIST_SUCCESS:
                dismissProgress();
                // The adapter reads the shops field on every call, so notifyDataSetChanged is
                // enough after the swap, and addMarkersToMap clears the old markers before drawing
                // the new list.
                shops = (Shops) message.obj;
                adapter.notifyDataSetChanged();
                addMarkersToMap();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("维修店");

        selectShop=getIntent().getBooleanExtra("isSelected",false);

        adapter = new ShopAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectShop){//选择服务店铺
                    Intent it = new Intent();
                    // Row i maps directly to shopArrayList index i, because getCount and getView
                    // index the same list.
                    it.putExtra("shopInfo", shops.shopArrayList.get(i));
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });

        // The fetch runs asynchronously, so the adapter is attached first and the response can
        // refresh it.
        ShopManager.getInstance().getShopList(FusionField.currentPhone,FusionField.currentCity.id,getHandler());


        showProgress();

        // mBaiduMap is null only on the first pass, so centring and listener setup happen once;
        // the markers drawn here come from the still-empty initial Shops.
        if (mBaiduMap==null) {
            mBaiduMap = mMapView.getMap();

            LatLng lla = new LatLng(BaseApplication.getLocation().getLatitude(),BaseApplication.getLocation().getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 frames the street level around the user's location.
            builder.target(lla).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            addMarkersToMap();

        }

    }

    /**
     * Fills the inflated shop_mark view for a tapped marker, using the title and the "shopinfo"
     * bundle that addMarkersToMap attached to it.
     */
    public void render(final Marker marker, View view) {
        TextView address = (TextView) view.findViewById(R.id.shop_mark_address);

        address.setText(marker.getTitle());
        TextView navBtn = (TextView) view.findViewById(R.id.shop_mark_nav);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectShop){//选择服务店铺
                    Intent it = new Intent();
                    // The Shop stored under "shopinfo" is returned under the same "shopInfo" key
                    // that the list path uses, so the caller reads both paths the same way.
                    it.putExtra("shopInfo", marker.getExtraInfo().getSerializable("shopinfo"));
                    setResult(RESULT_OK, it);
                    finish();
                }

            }
        });

        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a marker at latitude 31.2 and longitude 121.4 titled "X", this builds
                // "geo:31.2,121.4?z=20&q=X".
                Uri mUri = Uri
                        .parse("geo:"+marker.getPosition().latitude+","+marker.getPosition().longitude+"?z=20&q="+marker.getTitle());
                Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);
                startActivity(mIntent);
            }
        });

    }

    /**
     * Does nothing until mBaiduMap exists; otherwise it clears the map first so repeated calls do
     * not stack duplicate markers.
     */
    private void addMarkersToMap() {
        if (mBaiduMap!=null){
            mBaiduMap.clear();
            for (int i=0;i< shops.shopArrayList.size(); ++i){
                // lbs is stored as "longitude,latitude"
                String loca[] = shops.shopArrayList.get(i).lbs.split(",");
                // For lbs "121.47,31.23", loca[0] is the longitude and loca[1] the latitude,
                // giving LatLng(31.23, 121.47); a value without a comma or with non-numeric parts
                // throws here.
                LatLng lla = new LatLng(Double.parseDouble(loca[1]), Double.parseDouble(loca[0]));

                MarkerOptions options = new MarkerOptions()
                        .position(lla)
                        .icon(bd)
                        .zIndex(9)
                        .draggable(true);
                options.animateType(MarkerOptions.MarkerAnimateType.drop);
                Marker mMarker = (Marker) mBaiduMap.addOverlay(options);
                Bundle bundle = new Bundle();

                // Attaching the Shop to the marker lets render return it without looking up an
                // index.
                bundle.putSerializable("shopinfo", shops.shopArrayList.get(i));
                mMarker.setExtraInfo(bundle);
                // The address becomes the title, which the info window shows and the geo query
                // uses.
                mMarker.setTitle(shops.shopArrayList.get(i).address);
            }

            // Setting the listener on every rebuild replaces the previous one rather than adding
            // another.
            mBaiduMap
                    .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(final Marker marker) {

                            // Reverting the old marker before highlighting the new one leaves at
                            // most one marker highlighted.
                            if (previousMarker!=null)
                                previousMarker.setIcon(bd);
                            marker.setIcon(bdGround);
                            previousMarker=marker;

                            View view = getLayoutInflater().inflate(R.layout.shop_mark,
                                    null);

                            render(marker, view);

                            LatLng ll = marker.getPosition();
                            // The window is anchored at the marker's position with a vertical
                            // offset of -100 so it does not sit on top of the icon.
                            mInfoWindow = new InfoWindow(view, ll,
                                    -100);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                            // Returning true marks the click as handled.
                            return true;
                        }
                    });
        }

    }

    @Override
    public void onPause() {
        // MapView must receive the activity's lifecycle calls to pause and resume its rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // The descriptors are recycled only after the map view is destroyed, since markers may
        // still use them until then.
        bd.recycle();
        bdGround.recycle();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the outer shops field on every call instead of holding its own copy, so replacing
     * shops plus notifyDataSetChanged refreshes it.
     */
    class ShopAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return shops.shopArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
            // when the row is first inflated.
            if (view==null){
                view = LayoutInflater.from(MainTrainShopListActivity.this).inflate(R.layout.maintrain_shop_item,null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.maintrain_shop_item_icon);
                viewHolder.comments = (TextView) view.findViewById(R.id.maintrain_shop_item_comments);
                viewHolder.distance = (TextView) view.findViewById(R.id.maintrain_shop_item_diatance);
                viewHolder.name = (TextView) view.findViewById(R.id.maintrain_shop_item_name);
                viewHolder.position = (TextView) view.findViewById(R.id.maintrain_shop_item_position);
                viewHolder.score = (RatingBar) view.findViewById(R.id.maintrain_shop_item_ratingbar);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Shop shop = shops.shopArrayList.get(i);

            // Picasso loads the icon asynchronously, and loading into a recycled ImageView
            // replaces that view's earlier request.
            Picasso.with(MainTrainShopListActivity.this). load(shop.icon).into(viewHolder.imageView);

            viewHolder.name.setText(shop.name);

            viewHolder.score.setRating(shop.score);
            viewHolder.position.setText(shop.address);
            // A commentNum of 12 is shown as "(12)".
            viewHolder.comments.setText("(" + shop.commentNum + ")");



            return view;
        }

        /**
         * Holds one row's child views so they are looked up only once.
         */
        class ViewHolder{
            ImageView imageView;
            TextView position;
            TextView name;
            TextView comments;
            TextView distance;
            RatingBar score;
        }
    }
}
