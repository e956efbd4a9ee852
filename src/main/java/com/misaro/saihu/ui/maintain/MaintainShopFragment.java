/*
 * Shows the repair shops for the current phone and city either as a list or as markers on a Baidu
 * map, with a name filter over the loaded shops. getShopList asks ShopManager for the data, and
 * the reply arrives as a message on the handler, which replaces shops and shopList and then
 * refreshes whichever view showListData selects. The search button, the list adapter and
 * addMarkersToMap all read the shared shopList, while updateMapInfo feeds the latest location into
 * both the map and the adapter's distance text. Tapping a list row or a marker's address opens
 * MaintrainShopDetailActivity with the shop id.
 */
package com.misaro.saihu.ui.maintain;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.misaro.saihu.BaseApplication;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.ShopManager;
import com.misaro.saihu.model.Shop;
import com.misaro.saihu.model.Shops;
import com.misaro.saihu.ui.BaseFragment;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Obtained through newInstance, which hands back one shared instance until onDestroy clears the
 * static field.
 */
public class MaintainShopFragment extends BaseFragment {
	@ViewInject(R.id.title)
	private TextView title;
	private TextView search;
	private EditText searchKeyEdit;
	private static MaintainShopFragment fragment = null;

	private Shops shops = new Shops();
	private ArrayList<Shop> shopList = new ArrayList<Shop>();
	/**
	 * When true, a loaded shop list goes into the ListView; when false, it is drawn as map
	 * markers. It starts false, so the first load goes to the map.
	 */
	private boolean showListData;

	@ViewInject(R.id.show_shop_in_list)
	private TextView showInList;
	@ViewInject(R.id.show_shop_in_map)
	private TextView showInMap;
	@ViewInject(R.id.show_shop_in_list)
	private TextView showList;
	@ViewInject(R.id.show_shop_in_map)
	private TextView showMap;
	@ViewInject(R.id.reair_shop_listview)
	private ListView listView;

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	boolean isFirstLoc = true;// 是否首次定位
	@ViewInject(R.id.my_location_info)
	private TextView locaInfo;
	/**
	 * Last fix passed to updateMapInfo; while it is null, list rows hide their distance.
	 */
	BDLocation location;
	private InfoWindow mInfoWindow; 
	
	private View mapLayout;

	public void setMapLayout(View mapLayout) {
		this.mapLayout = mapLayout;
	}

	/**
	 * Switches between list and map mode, highlights the chosen tab with yellow text and its
	 * active icon, and reloads the shops so the handler fills the newly shown view.
	 */
	@Event({ R.id.show_shop_in_list, R.id.show_shop_in_map })
	private void viewClick(View view) {
		switch (view.getId()) {
		case R.id.show_shop_in_list:
			listView.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			showListData = true;
			showList.setTextColor(getResources().getColor(R.color.yellow_text));
			showMap.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
			Drawable drawable1=getResources().getDrawable(R.drawable.shop_show_in_list_active);
			Drawable drawable2=getResources().getDrawable(R.drawable.shop_show_in_map_normal);
			// setCompoundDrawables needs explicit bounds; both icons are sized to the first
			// drawable's minimum size so the two tabs match.
			drawable2.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			showMap.setCompoundDrawables(drawable2, null, null, null);
			showList.setCompoundDrawables(drawable1, null, null, null);
			getShopList();
			break;
		case R.id.show_shop_in_map:
			listView.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			showListData = false;
			showMap.setTextColor(getResources().getColor(R.color.yellow_text));
			showList.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
			Drawable drawable3=getResources().getDrawable(R.drawable.shop_show_in_list_normal);
			Drawable drawable4=getResources().getDrawable(R.drawable.shop_show_in_map_active);
			drawable4.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			showMap.setCompoundDrawables(drawable4, null, null, null);
			showList.setCompoundDrawables(drawable3, null, null, null);
			getShopList();
			break;
		default:
			break;
		}
	}
	/**
	 * Called with each location fix. It keeps the fix for the adapter's distance column, redraws
	 * the list and moves the my-location dot; the camera is centered on the fix at zoom 18 only
	 * for the first fix after onStart.
	 */
	public void updateMapInfo(BDLocation location) {
		this.location=location;
		locaInfo.setText(location.getAddrStr());
		adapter.notifyDataSetChanged();
		if (mBaiduMap != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

			}
		}

	}

	/**
	 * Returns one shared instance, created lazily under a class lock and kept in a static field
	 * until it is destroyed.
	 */
	public static MaintainShopFragment newInstance() {
		if (null == fragment) {
			synchronized (MaintainShopFragment.class) {
				if (null == fragment)
					fragment = new MaintainShopFragment();
			}
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.maintrain_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title.setText("维修店");
		view.findViewById(R.id.title_back).setVisibility(View.GONE);
		// The request is answered through the handler, so the list or markers are filled when that
		// message arrives, not here.
		getShopList();
		adapter = new ShopAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MaintrainShopDetailActivity.class);
				intent.putExtra("shopId", shopList.get(position).getId());
				startActivity(intent);
			}
		});
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The map starts at zoom 14 until the first location fix zooms in to 18.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);
		// Draws markers for whatever shopList holds at this point.
		addMarkersToMap();

		searchKeyEdit = (EditText)view.findViewById(R.id.repair_search_key_edit);
		searchKeyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyEdit.requestFocus();
			}
		});
		search = (TextView)view.findViewById(R.id.repair_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filtering always starts from the full loaded list in shops, so each search
				// replaces the previous one instead of narrowing it. A blank key restores every
				// shop; otherwise a shop is kept when its name contains the key as a
				// case-sensitive substring, e.g. key "Auto" keeps "City Auto" but not "city auto".
				String key = searchKeyEdit.getText().toString();
				if (TextUtils.isEmpty(key)) {
					shopList = shops.shopArrayList;
				} else {
					shopList = new ArrayList<Shop>();
					for (int i = 0; i < shops.shopArrayList.size(); i++) {
						if (shops.shopArrayList.get(i).name.contains(key)) {
							shopList.add(shops.shopArrayList.get(i));
						}
					}
				}
				// Both the list and the markers are refreshed, whichever mode is showing.
				adapter.setShopArrayList(shopList);
				adapter.notifyDataSetChanged();
				addMarkersToMap();
			}
		});
	}

	/**
	 * The result is posted to the handler as GET_SHOPLIST_SUCCESS.
	 */
	public void getShopList() {
		ShopManager.getInstance().getShopList(FusionField.currentPhone,
				FusionField.currentCity.id, handler);
	}
	private ShopAdapter adapter;
	/**
	 * A Handler made without a Looper binds to the thread that constructs the fragment, so
	 * ShopManager's reply is handled there. Messages other than GET_SHOPLIST_SUCCESS are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// shop list loaded
			case Constant.MsgWhat.GET_SHOPLIST_SUCCESS:
				// The reply replaces both the full set and the shown list, so any search filter in
				// effect is dropped.
				shops = (Shops) msg.obj;
				shopList = shops.shopArrayList;
				if (showListData) {
					listView.setVisibility(View.VISIBLE);
					adapter.setShopArrayList(shopList);
					adapter.notifyDataSetChanged();
				} else {
					addMarkersToMap();
				}
				break;
			}

		};
	};

	/**
	 * Fills an info window for a marker: the address text opens the shop's detail screen using the
	 * id kept in the marker's period, and the nav button hands the marker's position to a map app.
	 */
	public void render(final Marker marker, View view) {
		TextView address = (TextView) view
				.findViewById(R.id.shop_mark_address);
		address.setText(marker.getTitle());
		TextView navBtn = (TextView) view.findViewById(R.id.shop_mark_nav);
		address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MaintrainShopDetailActivity.class);
				intent.putExtra("shopId", marker.getPeriod());
				startActivity(intent);
			}
		});
		navBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds a geo URI from the marker's position, for example
				// "geo:31.2,121.4?z=20&q=<address>", and hands it to any app that handles
				// ACTION_VIEW.
				Uri mUri = Uri.parse("geo:" + marker.getPosition().latitude
						+ "," + marker.getPosition().longitude + "?z="
						+ 20 + "&q=" + marker.getTitle());
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	private Marker previousMarker;
	/**
	 * Normal and highlighted marker icons, shared by every marker; onDestroy recycles them.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.index1_6);
	BitmapDescriptor bdGround = BitmapDescriptorFactory	.fromResource(R.drawable.index1_6color);
	/**
	 * Rebuilds every marker from shopList. clear removes all previous overlays first, so markers
	 * are not duplicated across reloads or searches.
	 */
	private void addMarkersToMap() {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			for (int i = 0; i < shopList.size(); i++) {
				// lbs holds "longitude,latitude", so index 1 is the latitude: "121.4,31.2" gives
				// LatLng(31.2, 121.4).
				String[] loca = shopList.get(i).lbs.split(",");
				LatLng lla = new LatLng(Double.parseDouble(loca[1]),
						Double.parseDouble(loca[0]));
				MarkerOptions ooA = new MarkerOptions().position(lla)
						.icon(bd).zIndex(9).draggable(true);
				// 掉下动画
				ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
				Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
				// The shop id is carried in the marker's period and the address in its title;
				// render reads both back.
				mMarker.setPeriod(shopList.get(i).id);
				mMarker.setTitle(shopList.get(i).address);
			}
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(final Marker marker) {
					// Only one marker is highlighted at a time: the previous one gets the normal
					// icon back before the tapped one takes the highlighted icon.
					if(previousMarker!=null){
						previousMarker.setIcon(bd);
					}
					marker.setIcon(bdGround);
					previousMarker=marker;
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.shop_mark, null);
					render(marker, view);
					LatLng ll = marker.getPosition();
					// The window is placed with a y offset of -100 from the marker position;
					// returning true marks the tap as handled.
					mInfoWindow = new InfoWindow(view, ll, -100);
					mBaiduMap.showInfoWindow(mInfoWindow);
					return true;
				}
			});
		}
	}

	@Override
	public void onPause() {
		// The MapView receives the fragment's lifecycle calls, and the shared location service
		// runs only while the fragment is resumed.
		mMapView.onPause();
		BaseApplication.getInstance().locationService.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// Clearing focus keeps the search box from holding focus when the fragment comes back.
		searchKeyEdit.clearFocus();
		BaseApplication.getInstance().locationService.start();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// The marker icons are released together with the map, so this instance is not handed out
		// again: the next newInstance makes a new one with its own icons.
		bd.recycle();
		bdGround.recycle();
		fragment = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resetting the flag makes the first fix after each start recenter the map.
		isFirstLoc = true;
	}

	/**
	 * Binds shop rows to an adapter-held list that starts empty, so getCount is 0 until
	 * setShopArrayList is called. setShopArrayList keeps the given list itself, and callers follow
	 * it with notifyDataSetChanged.
	 */
	class ShopAdapter extends BaseAdapter {
		private ArrayList<Shop> shopArrayList = new ArrayList<Shop>();

		public void setShopArrayList(ArrayList<Shop> shopArrayList) {
			this.shopArrayList = shopArrayList;
		}

		@Override
		public int getCount() {
			return shopArrayList.size();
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
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when there is no convertView to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.maintrain_shop_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.maintrain_shop_item_icon);
				viewHolder.comments = (TextView) convertView
						.findViewById(R.id.maintrain_shop_item_comments);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.maintrain_shop_item_diatance);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.maintrain_shop_item_name);
				viewHolder.position = (TextView) convertView
						.findViewById(R.id.maintrain_shop_item_position);
				viewHolder.score = (RatingBar) convertView
						.findViewById(R.id.maintrain_shop_item_ratingbar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Shop shop = shopArrayList.get(position);
			// Picasso loads the icon asynchronously into the cached ImageView.
			Picasso.with(getActivity()).load(shop.icon)
					.into(viewHolder.imageView);
			viewHolder.name.setText(shop.name);
			// The score is the rating, shown as filled stars out of the layout's five.
			viewHolder.score.setRating(shop.score);
			viewHolder.position.setText(shop.address);
			// The comment count is wrapped in parentheses, e.g. 12 becomes "(12)".
			viewHolder.comments.setText("(" + shop.commentNum + ")");
			if(location!=null){
				viewHolder.distance.setVisibility(View.VISIBLE);
				String[] loca = shop.lbs.split(",");
				LatLng start = new LatLng(location.getLatitude(),
						location.getLongitude());
				LatLng end = new LatLng(Double.parseDouble(loca[1]),
						Double.parseDouble(loca[0]));
				// The distance in metres is divided by 1000 and truncated by the int cast: 2500
				// becomes "2Km" and anything under 1000 shows "0Km".
				viewHolder.distance.setText((int) (DistanceUtil
						.getDistance(start, end) / 1000)
						+ "Km");
			}else{
				// Visibility is set in both branches because a recycled row may come from the
				// other state.
				viewHolder.distance.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {

			ImageView imageView;
			TextView name;
			RatingBar score;
			TextView position;
			TextView comments;
			TextView distance;
		}
	}

}
