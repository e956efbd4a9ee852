/*
 * Hosts the app's four main tabs in a ViewPager backed by a fixed list of fragments, and keeps the
 * bottom tab icons and label colors in step with the visible page. Tab taps, callbacks from the
 * home and Me fragments, and the cart-switch broadcast all go through setSelect, while swipes
 * reach setTab through the page listener. On creation it restores the current city from
 * preferences into FusionField and starts location. The first usable location fix goes to the shop
 * tab and to BaseApplication. The receiver and location listener registered during creation are
 * released in onDestroy.
 */
package com.misaro.saihu.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.map.MyLocationData;
import com.misaro.saihu.BaseApplication;
import com.misaro.saihu.R;
import com.misaro.saihu.model.City;
import com.misaro.saihu.ui.BaseFragmentActivity;
import com.misaro.saihu.ui.maintain.MaintainShopFragment;
import com.misaro.saihu.ui.shoppingcart.ShoppingCartFragment;
import com.misaro.saihu.ui.user.MeFragment;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页.
 */
@ContentView(R.layout.main_layout)
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    @ViewInject(R.id.id_tab_weixin_text)
    private TextView firstText;

    @ViewInject(R.id.id_tab_frd_text)
    private TextView shopText;

    @ViewInject(R.id.id_tab_address_text)
    private TextView shoppingCartText;

    @ViewInject(R.id.id_tab_setting_text)
    private TextView meText;

    /**
     * Shared service taken from BaseApplication in initLocation; onDestroy unregisters the
     * listener, stops the service and drops this reference.
     */
    private LocationService locationService;

    /**
     * 广播.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Login-success and user-info actions refresh the Me tab, and the cart action moves to
        // page 2. onCreate registers the receiver for exactly these three actions, and onDestroy
        // unregisters it.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 登录成功
            if (intent.getAction().equals("com.saihu.login.success")
                    || intent.getAction().equals("com.saihu.userinfo")) {
                ((MeFragment) mTab04).update();
            } else if (intent.getAction()
                    .equals("com.saihu.changeto.shoppingcart")) {
                setSelect(2);
            }
        }
    };

    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;
    private ViewPager viewpager;
    private LinearLayout mTabFirstPage, mTabFrd, mTabAddress, mTabSetting;
    private ImageButton mImgWeixin, mImgFrd, mImgAddress, mImgSetting;
    /**
     * Same objects as mFragments at indexes 0 to 3; the casts to MainFragment,
     * MaintainShopFragment and MeFragment elsewhere rely on that order.
     */
    private Fragment mTab01, mTab02, mTab03, mTab04;

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        // GET_USERINFO_SUCCESS refreshes the Me tab, and every other message is ignored.
        switch (msg.what) {

        case Constant.MsgWhat.GET_USERINFO_SUCCESS:
            ((MeFragment) mTab04).update();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved cityCode of 0 counts as no saved city, so the fallback branch sets id 2 with the
        // fixed name; otherwise both id and name come from preferences.
        if (PreferenceUtil.getInt("cityCode", 0) != 0) {
            FusionField.currentCity = new City();
            FusionField.currentCity.id = PreferenceUtil.getInt("cityCode", 0);
            FusionField.currentCity.cityName = PreferenceUtil.getString(
                    "cityName", "");
        } else {
            FusionField.currentCity = new City();
            FusionField.currentCity.id = 2;
            FusionField.currentCity.cityName = "上海";
        }

        // initView must run before initLocation, because the location callback writes to mTab02.
        // It must also run before setSelect, which needs the pager and tab views it looks up.
        initView();
        initLocation();
        initEvent();
        // 需要手动设置一下第一个显示
        setSelect(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.saihu.userinfo");
        // 切换购物车
        filter.addAction("com.saihu.changeto.shoppingcart");
        filter.addAction("com.saihu.login.success");
        registerReceiver(receiver, filter);
    }

    private void initEvent() {
        mTabFirstPage.setOnClickListener(this);
        mTabFrd.setOnClickListener(this);
        mTabAddress.setOnClickListener(this);
        mTabSetting.setOnClickListener(this);
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.id_viewpager);

        mTabFirstPage = (LinearLayout) findViewById(R.id.id_tab_weixin);
        mTabFrd = (LinearLayout) findViewById(R.id.id_tab_frd);
        mTabAddress = (LinearLayout) findViewById(R.id.id_tab_address);
        mTabSetting = (LinearLayout) findViewById(R.id.id_tab_setting);

        mImgWeixin = (ImageButton) findViewById(R.id.id_tab_weixin_img);
        mImgFrd = (ImageButton) findViewById(R.id.id_tab_frd_img);
        mImgAddress = (ImageButton) findViewById(R.id.id_tab_address_img);
        mImgSetting = (ImageButton) findViewById(R.id.id_tab_setting_img);

        // Page positions follow the add order below: 0 MainFragment, 1 MaintainShopFragment, 2
        // ShoppingCartFragment, 3 MeFragment; onClick, setTab and the fragment callbacks all use
        // these numbers.
        mFragments = new ArrayList<Fragment>();
        mTab01 = MainFragment.newInstance();
        ((MainFragment) mTab01).setListener(mainViewClick);
        mTab02 = MaintainShopFragment.newInstance();
        mTab03 = ShoppingCartFragment.newInstance();
        mTab04 = MeFragment.newInstance();
        ((MeFragment) mTab04).setMeViewClickListener(meViewClickListener);

        mFragments.add(mTab01);
        mFragments.add(mTab02);
        mFragments.add(mTab03);
        mFragments.add(mTab04);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            // Left empty, so a page leaving the pager's offscreen range is not detached and keeps
            // its view.
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
            }
        };

        viewpager.setAdapter(mAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Reached both for swipes and for setCurrentItem calls that change the page, so the
            // tab bar follows either path; it reads the pager's current item rather than the
            // position argument.
            @Override
            public void onPageSelected(int position) {
                int currentItem = viewpager.getCurrentItem();
                setTab(currentItem);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 主界面 中的View 点击事件监听.
     */
    private MainFragment.MainViewClick mainViewClick = new MainFragment.MainViewClick() {

        // The home fragment's maintenance entry switches to page 1 like tapping that tab, but
        // without the shop list reload that onClick adds.
        @Override
        public void maintrainClick() {
            setSelect(1);
        }
    };

    /**
     * 我的界面点击事件监听.
     */
    private MeFragment.MeViewClickListener meViewClickListener = new MeFragment.MeViewClickListener() {

        @Override
        public void shoppingCartClick() {
            setSelect(2);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_tab_weixin:
            setSelect(0);
            break;
        case R.id.id_tab_frd:
            setSelect(1);
            // Tapping this tab also asks the shop fragment to reload its list, even when the tab
            // is already selected.
            MaintainShopFragment fragment = (MaintainShopFragment) mTab02;
            fragment.getShopList();
            break;
        case R.id.id_tab_address:
            setSelect(2);
            break;
        case R.id.id_tab_setting:
            setSelect(3);
            break;
        }
    }

    /**
     * 选择 FragmentTab.
     * 
     * @param i
     */
    private void setSelect(int i) {
        // Sets the tab colors first, then moves the pager. When the pager is already on i,
        // onPageSelected does not fire, so this direct setTab call is what highlights the first
        // tab on startup.
        setTab(i);
        viewpager.setCurrentItem(i);
    }

    /**
     * 改变 Tab 颜色.
     * 
     * @param i
     */
    private void setTab(int i) {
        // Resets all four tabs to grey, then highlights only index i; an index outside 0 to 3
        // leaves every tab grey.
        resetImg();
        switch (i) {
        case 0:
            mImgWeixin.setImageResource(R.drawable.tab_first_page_fouce);
            firstText.setTextColor(getResources().getColor(R.color.title_bg));
            break;
        case 1:
            mImgFrd.setImageResource(R.drawable.tab_shop_fouce);
            shopText.setTextColor(getResources().getColor(R.color.title_bg));
            break;
        case 2:
            mImgAddress.setImageResource(R.drawable.tab_shopping_cart_fouce);
            shoppingCartText.setTextColor(getResources().getColor(
                    R.color.title_bg));
            break;
        case 3:
            mImgSetting.setImageResource(R.drawable.tab_mine_fouce);
            meText.setTextColor(getResources().getColor(R.color.title_bg));
            break;
        }
    }

    /**
     * 重置图片至灰色颜色.
     */
    private void resetImg() {
        mImgWeixin.setImageResource(R.drawable.tab_first_page);
        firstText.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
        mImgFrd.setImageResource(R.drawable.tab_shop);
        shopText.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
        mImgAddress.setImageResource(R.drawable.tab_shopping_cart);
        shoppingCartText.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
        mImgSetting.setImageResource(R.drawable.tab_mine);
        meText.setTextColor(getResources().getColor(R.color.grey_bdbdbd));
    }

    // 移动时禁止父控件拦截 ViewPager 的触摸事件.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            viewpager.requestDisallowInterceptTouchEvent(false);
            break;
        case MotionEvent.ACTION_MOVE:
            viewpager.requestDisallowInterceptTouchEvent(true);
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and initLocation set up before the base class teardown runs.
        unregisterReceiver(receiver);
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop(); // 停止定位服务
        locationService = null;
        super.onDestroy();
    }

    // 百度定位
    private BDLocationListener mListener = new BDLocationListener() {

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores null results and location type 167. A usable fix goes to the shop tab's map
            // and to BaseApplication, and then the service is stopped after this one fix.
            if (location != null && location.getLocType() != 167) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(100)// 方向
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                ((MaintainShopFragment) mTab02).updateMapInfo(location);
                BaseApplication.setBdLocation(location);
                locationService.stop();
            }
        }
    };

    private void initLocation() {
        locationService = ((BaseApplication) getApplication()).locationService;
        // 注册监听
        locationService.registerListener(mListener);
        // The from extra picks the option set: 0, which is also the value when the extra is
        // absent, uses getDefaultLocationClientOption, and 1 uses getOption. Any other value
        // starts the service with whatever option it already holds.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService
                    .getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the tabs and their state
        // survive a back press.
        moveTaskToBack(true);
    }
}
