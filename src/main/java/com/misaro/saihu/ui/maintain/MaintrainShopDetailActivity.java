/*
 * Shows one repair shop's details on four swipeable pages: a summary with recent reviews, a web
 * page of details, a full review list and a map. All four pages are inflated in onCreate and kept
 * in mViewList. onCreate then asks ShopManager for the shop detail and its comments, passing the
 * activity's handler. handlerMessage stores each reply in shopDetail or shopComments and refreshes
 * the pages that use it. The summary page and the review-list header show the same scores, so
 * freshFirstView fills both, and the Baidu MapView gets its pause, resume and destroy calls passed
 * on by the activity.
 */
package com.misaro.saihu.ui.maintain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.ShopManager;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.model.Comment;
import com.misaro.saihu.model.Comments;
import com.misaro.saihu.model.ShopDetail;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 服务详情
 */
@ContentView(R.layout.maintrain_shop_detail)
public class MaintrainShopDetailActivity extends BaseActivity {

    /**
     * Tapping set-default sends changeShop; its reply comes back through handlerMessage as
     * CHANGE_SHOP_SUCCESS.
     */
    @Event({R.id.shop_detail_set_default, R.id.title_back})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.shop_detail_set_default:
                //设置常用商家
                FusionField.userInfo.shopId = shopId;
                FusionField.userInfo.shopName = shopDetail == null ? "" : shopDetail.name;
                UserManager.getInstance().changeShop(FusionField.currentPhone, FusionField.token, getHandler());
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    /**
     * Manager replies arrive here on the handler. GET_SHOP_DETAIL_SUCCESS carries a ShopDetail and
     * GET_SHOP_COMMENTS_SUCCESS a Comments; the latter is the only case that leaves the progress
     * dialog showing.
     */
    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {
            case Constant.MsgWhat.GET_SHOP_DETAIL_SUCCESS:
                dismissProgress();
                //获取店铺详情
                shopDetail = (ShopDetail) msg.obj;
                // Fills page 1 and the review-list header, then loads the web page; the map
                // already exists from onCreate, so addMarkersToMap now has both objects it checks
                // for.
                freshFirstView();
                freshSecView();
                addMarkersToMap();
                break;
            case Constant.MsgWhat.GET_SHOP_COMMENTS_SUCCESS:
                // Replaces the whole Comments object; CommentsAdapter reads the field on every
                // call, so a notify is enough to show the new list.
                shopComments = (Comments) msg.obj;
                freshCommentsView();
                break;
            case Constant.MsgWhat.CHANGE_SHOP_SUCCESS:
                // Closes the dialog only on success; the toast is the sole sign to the user that
                // the default shop was set.
                dismissProgress();
                //设置为默认成功
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.GET_SHOP_DETAIL_FAILED:
                dismissProgress();
                break;
            // Any other reply, including the comment reply's siblings from other requests, just
            // closes the progress dialog.
            default:
                dismissProgress();
                break;
        }

    }

    @ViewInject(R.id.title)
    private TextView title;

    private LayoutInflater mInflater;
    private View view1, view2, view3, view4;
    /**
     * One marker icon, built when the activity object is created and reused by every
     * addMarkersToMap call; it is recycled in onDestroy, so no marker may be drawn after that.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.index1_6);
    /**
     * tab页面需要变量
     */
    private List<String> mTitleList = new ArrayList<String>();//页卡标题集合
    private List<View> mViewList = new ArrayList<View>();//页卡视图集合
    @ViewInject(R.id.vp_view)
    private ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    private TabLayout mTabLayout;
    /**
     * 第一页需要变量
     */
    private ImageView shopImg;//商铺图
    private TextView shopName, address, shopTel, businessTime, indexCommentsNum;//名字，地址，电话，营业时间，用户评论数量
    private TextView fuwuScore, jishuScore, huanjingScore;//服务评分，技术评分，环境评分
    private LinearLayout indexCommentsList;//用户评价
    private RatingBar ratingBar;
    /**
     * 第二页需要变量
     */
    private WebView detailWebview;
    /**
     * 第三页需要变量
     */
    private ListView commentsListview;
    private View commentsHead;
    private TextView allScore, fuwu, jishu, huanjing;
    private RatingBar allRatingBar;
    /**
     * 地图需要的变量
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * 网络传送需要的变量
     */
    private ShopDetail shopDetail;
    /**
     * Starts as a fresh object so the adapter attached in onCreate has something to read before
     * the comments reply arrives.
     */
    private Comments shopComments = new Comments();
    private CommentsAdapter adapter;

    /**
     * Read from the launching Intent's "shopId" extra; 0 when the extra is absent.
     */
    private int shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取商铺id
        shopId = getIntent().getIntExtra("shopId", 0);
        //设置页头名
        title.setText("维修店");
        //初始化标题和内容
        mInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent and added to the ViewPager only when MyPagerAdapter
        // first needs them. Their order must match mTitleList, and index 3 must stay the map,
        // because the address row jumps there.
        view1 = mInflater.inflate(R.layout.maintrain_shop_detail_view, null);
        view2 = mInflater.inflate(R.layout.loading_webview, null);
        view3 = mInflater.inflate(R.layout.maintrain_shop_detail_comments_view, null);
        view4 = mInflater.inflate(R.layout.maintrain_shop_detail_map_view, null);
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        mTitleList.add("首页");
        mTitleList.add("详情");
        mTitleList.add("商品质量");
        mTitleList.add("地图");

        //为TabLayout添加数据
        MyPagerAdapter mAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        // Tab labels come from MyPagerAdapter.getPageTitle, which means mTitleList read position
        // by position.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);

        // The page views are looked up and the review list is set up before the two requests are
        // sent, so the fields that handlerMessage fills are assigned before any reply is handled.
        freshMapView(view4);
        initFirstView();
        initCommentsView();
        // Two independent requests share one handler; handlerMessage tells their replies apart by
        // msg.what, and they may arrive in either order.
        ShopManager.getInstance().getShopDetail(FusionField.currentPhone, shopId, getHandler());
        ShopManager.getInstance().getShopComments(shopId, getHandler());
        showProgress();
    }

    /**
     * 初始化首页View
     */
    private void initFirstView() {
        shopImg = (ImageView) view1.findViewById(R.id.shop_detail_img);
        shopName = (TextView) view1.findViewById(R.id.shop_detail_name);
        address = (TextView) view1.findViewById(R.id.shop_detail_adress);
        shopTel = (TextView) view1.findViewById(R.id.shop_detail_phone);
        businessTime = (TextView) view1.findViewById(R.id.shop_detail_yingyeshijian);
        indexCommentsNum = (TextView) view1.findViewById(R.id.shop_detail_user_comment);
        fuwuScore = (TextView) view1.findViewById(R.id.shop_detail_fuwu_score);
        jishuScore = (TextView) view1.findViewById(R.id.shop_detail_jishu_score);
        huanjingScore = (TextView) view1.findViewById(R.id.shop_detail_huanjing_score);
        indexCommentsList = (LinearLayout) view1.findViewById(R.id.shop_detail_comment);
        ratingBar = (RatingBar) view1.findViewById(R.id.shop_detail_item_ratingbar);

        // ACTION_CALL places the call directly rather than opening the dialer, using the phone
        // number from the loaded detail.
        view1.findViewById(R.id.shop_detail_phone_to_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //电话
                String shopPhone = shopDetail.phone;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + shopPhone));
                startActivity(intent);
            }
        });

        view1.findViewById(R.id.shop_detail_adress_to_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 3 in mViewList is the map page.
                mViewPager.setCurrentItem(3);
            }
        });
    }

    /**
     * 根据网络数据更新首页
     */
    private void freshFirstView() {
        // Picasso loads the shop image asynchronously into the page-1 image view.
        Picasso.with(this).load(shopDetail.icon).into(shopImg);
        shopName.setText(shopDetail.name);
        // The score is the rating: 4.5 fills four and a half of the five stars.
        ratingBar.setRating(shopDetail.score);
        address.setText("地址：" + shopDetail.address);
        shopTel.setText("电话：" + shopDetail.phone);
        businessTime.setText("营业时间：" + shopDetail.businessTime);
        indexCommentsNum.setText("用户评价（" + shopDetail.commentNum + "）");
        fuwuScore.setText("服务：" + shopDetail.score1);
        jishuScore.setText("技术：" + shopDetail.score2);
        huanjingScore.setText("环境：" + shopDetail.score3);

        // When the detail carries comments, the old rows are removed and one row is added per
        // comment; a null or empty list leaves the layout showing what it already had.
        if (shopDetail.commentArrayList != null && shopDetail.commentArrayList.size() > 0) {
            indexCommentsList.removeAllViews();
            for (int i = 0; i < shopDetail.commentArrayList.size(); i++) {
                Comment comment = shopDetail.commentArrayList.get(i);
                // Each row is inflated without a parent and gets its layout parameters when
                // addView attaches it.
                View view = LayoutInflater.from(this).inflate(R.layout.maintrain_shop_detail_index_comment_item, null);
                ImageView img = (ImageView) view.findViewById(R.id.shop_detail_index_comment_user_img);
                TextView username = (TextView) view.findViewById(R.id.shop_detail_index_comment_username);
                TextView content = (TextView) view.findViewById(R.id.shop_detail_index_comment_content);
                RatingBar ratingBar1 = (RatingBar) view.findViewById(R.id.shop_detail_index_comment_ratingbar);
                username.setText(comment.userName);
                content.setText(comment.contextShop);
                ratingBar1.setRating((float) comment.scoreShop);
                indexCommentsList.addView(view);
            }
        }
        // These views live in the review list's header, built in initCommentsView; they repeat
        // page 1's overall score and three sub-scores.
        allScore.setText("" + shopDetail.score);
        allRatingBar.setRating(shopDetail.score);
        fuwu.setText("服务：" + shopDetail.score1);
        jishu.setText("技术：" + shopDetail.score2);
        huanjing.setText("环境：" + shopDetail.score3);
    }

    /**
     * 加载第二页的webview
     */
    private void freshSecView() {
        // Runs on every detail reply and loads contextUrl; LOAD_CACHE_ELSE_NETWORK serves a cached
        // copy even if it has expired, and goes to the network only when none exists.
        detailWebview = (WebView) view2.findViewById(R.id.load_webview);
        WebSettings settings = detailWebview.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);

        // 设置webview优先使用缓存
        detailWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //调用loadUrl方法为WebView加入链接
        detailWebview.loadUrl(shopDetail.contextUrl);
        // 设置Web视图
        detailWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView; returning true tells the WebView
                // the URL was handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 获取第三页的用户评论
     */
    private void initCommentsView() {

        commentsListview = (ListView) view3.findViewById(R.id.shop_detail_comments_view_listview);
        // The header shows the overall scores above the review list; its views are filled later by
        // freshFirstView, not by CommentsAdapter.
        commentsHead = LayoutInflater.from(this).inflate(R.layout.maintrain_shop_detail_comments_view_head, null);
        allScore = (TextView) commentsHead.findViewById(R.id.shop_detail_comments_head_score);
        allRatingBar = (RatingBar) commentsHead.findViewById(R.id.shop_detail_comments_head_ratingbar);
        fuwu = (TextView) commentsHead.findViewById(R.id.shop_detail_comments_head_fuwutaidu);
        jishu = (TextView) commentsHead.findViewById(R.id.shop_detail_comments_head_jishushuiping);
        huanjing = (TextView) commentsHead.findViewById(R.id.shop_detail_comments_head_dianneihuanjing);

        adapter = new CommentsAdapter();

        // The header is added before setAdapter, which older Android versions require; the
        // ListView then wraps the adapter, so the header takes the first row.
        commentsListview.addHeaderView(commentsHead);
        commentsListview.setAdapter(adapter);
    }

    /**
     * 刷新第三页
     */
    private void freshCommentsView() {
        // getCount and getView read shopComments directly, so a notify is all that is needed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载百度地图各种信息
     *
     * @param v_map
     */
    private void freshMapView(View v_map) {
        mMapView = (MapView) v_map.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Called from onCreate while shopDetail is still null, so this first call draws nothing;
        // the detail reply calls addMarkersToMap again.
        addMarkersToMap();
    }

    private void addMarkersToMap() {

        // Needs both the map and the detail; clear removes earlier overlays, so repeated detail
        // replies leave exactly one marker.
        if (mBaiduMap != null && shopDetail != null) {
            mBaiduMap.clear();
            //定义Maker坐标点，lbs格式为"经度,纬度"
            String[] loca = shopDetail.lbs.split(",");
            // lbs holds longitude first, but LatLng takes latitude first, hence the swapped
            // indices: "120.1,30.2" becomes LatLng(30.2, 120.1).
            LatLng ll = new LatLng(Double.parseDouble(loca[1]), Double.parseDouble(loca[0]));

            MapStatus.Builder builder = new MapStatus.Builder();
            // Centres the map on the shop at zoom level 18 and animates the move.
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                    .build()));

            //在地图上添加Marker，并显示
            MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
                    .zIndex(9).draggable(true);
            ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
            Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
            mMarker.setPeriod(shopDetail.id);
            mMarker.setTitle(shopDetail.address);

        }

    }

    /**
     * 写ViewPager适配器
     *
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<View> mViewList;//页卡视图集合

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //页面只添加一次，之后一直保留在容器中
            if(mViewList.get(position).getParent()==null){
                container.addView(mViewList.get(position));
            }
            return mViewList.get(position);
        }

        /**
         * Does nothing, matching instantiateItem: pages stay in the container once added, so all
         * four keep their state while swiping.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    /**
     * 百度地图生命周期管理
     */
    @Override
    public void onPause() {
        // Forwards the activity lifecycle to the MapView; mMapView is assigned in onCreate through
        // freshMapView.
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
        //在activity执行onDestroy时执行  mMapView.onDestroy()，实现地图生命周期管理
        bd.recycle();
        //释放资源
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 生成CommentsAdapter适配器
     */
    class CommentsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the current shopComments on each call, so an object replaced in handlerMessage
            // is picked up on the next notify.
            return shopComments.comments.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects or stable ids are offered; getView builds each row from shopComments
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comment comment = shopComments.comments.get(position);
            Holder holder;
            // Rows are recycled. A row is inflated and its views cached in a Holder tag only when
            // the list has none to reuse; otherwise the cached views are refilled.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(MaintrainShopDetailActivity.this).inflate(R.layout.maintrain_shop_detail_comments_view_item, null);
                holder.username = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_username);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.shop_detail_comments_item_ratingbar);
                holder.commentTime = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_time);
                holder.jishu = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_jishushuiping);
                holder.fuwutaidu = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_fuwutaidu);
                holder.tuixiao = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_tuixiao);
                holder.shoufei = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_shoufei);
                holder.huanjing = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_dianneihuanjing);
                holder.content = (TextView) convertView.findViewById(R.id.shop_detail_comments_item_content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.username.setText(comment.userName);
            // As on page 1, scoreShop is the rating.
            holder.ratingBar.setRating((float) comment.scoreShop);
            // The five labelled fields show score, score1, score2, score3 and score4 in that
            // order.
            holder.fuwutaidu.setText("服务态度：" + comment.score);
            holder.jishu.setText("技术水平：" + comment.score1);
            holder.tuixiao.setText("“0”推销：" + comment.score2);
            holder.shoufei.setText("收费水平：" + comment.score3);
            holder.huanjing.setText("店内环境：" + comment.score4);
            holder.content.setText(comment.contextShop);
            return convertView;
        }

        class Holder {
            TextView username;
            RatingBar ratingBar;
            TextView commentTime;
            TextView jishu;
            TextView fuwutaidu;
            TextView tuixiao;
            TextView shoufei;
            TextView huanjing;
            TextView content;
        }

    }


}
