/*
 * Shows one goods item (names, old and new price, stock, an image slider and a two-tab pager of
 * user comments and service info) and lets the user pick a quantity and add it to the shopping
 * cart. onCreate draws at once from a "goods" extra when one is present, and also asks CarManager
 * for the detail of the "id" extra through the activity handler. handlerMessage takes that reply,
 * replaces goodsDetail and redraws through updateView. Adding to the cart needs a token: without
 * one the login screen opens, and an OK result from it, or from the image-text detail screen, adds
 * the item. Each add broadcasts "com.saihu.finish" and "com.saihu.changeto.shoppingcart" and then
 * closes this screen.
 */
package com.misaro.saihu.ui.car;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.model.GoodsDetail;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.goods_detail)
public class GoodsDetailActivity extends BaseActivity{
	@ViewInject(R.id.slider)
	private SliderLayout detailInfoImg;
	@ViewInject(R.id.goods_detail_jia)
	private TextView jia;
	@ViewInject(R.id.goods_detail_buy_num)
	private TextView buyNumText;
	@ViewInject(R.id.goods_detail_jian)
	private TextView jian;
	/**
	 * Chosen quantity, raised and lowered by the plus and minus buttons; it is not reset when a
	 * fetched detail replaces goodsDetail.
	 */
	private int buyNum = 1;
	@ViewInject(R.id.goods_detail_layout)
	private RelativeLayout goodsDetailLayout;
	@ViewInject(R.id.goods_used_name)
	private TextView goodsUsedName;
	@ViewInject(R.id.goods_name)
	private TextView goodsName;
	@ViewInject(R.id.goods_old_price)
	private TextView goodsOldPrice;
	@ViewInject(R.id.goods_now_price)
	private TextView goodsNowPrice;
	@ViewInject(R.id.goods_now_num)
	private TextView goodsNum;
	@ViewInject(R.id.goods_introduction)
	private TextView goodsIntroduction;
	@ViewInject(R.id.tabs)
	private TabLayout mTabLayout;//TabLayout
	@ViewInject(R.id.vp_view)
	private ViewPager mViewPager;

	private LayoutInflater mInflater;

	private View view1;
	private View view2;


	private List<String> mTitleList = new ArrayList<>();//页卡标题集合

	private List<View> mViewList = new ArrayList<>();//页卡视图集合

	private LinearLayout commentListview;
	@ViewInject(R.id.title)
	private TextView title;
	private int skuId;
	/**
	 * Null until the "goods" extra or the fetched detail supplies it; the add and plus branches do
	 * nothing while it is null.
	 */
	private GoodsDetail goodsDetail;
	private TextView goodsCommentNum;
	private TextView goodsScore;
	@ViewInject(R.id.goods_buy_opinion)
	private TextView buyOpinionText;

	/**
	 * 按钮点击事件处理
	 */
	@Event(value = {
			R.id.title_back,
			R.id.goods_detail_add_shoppingcart,
			R.id.goods_detail_layout,
			R.id.goods_detail_jia,
			R.id.goods_detail_jian})
	private void viewClick(View view) {
		switch (view.getId()) {
			case R.id.goods_detail_add_shoppingcart ://添加购物车
				if(goodsDetail != null) {
					// The limits are checked again here because buyNum is not adjusted when the
					// fetched detail replaces goodsDetail, so stock may have dropped below the
					// chosen count; a maxValue of 0 means no per-order limit, so then only stock
					// applies.
					if (buyNum > goodsDetail.repertory) {
						Toast.makeText(GoodsDetailActivity.this, "商品购买数量不能超过库存数", Toast.LENGTH_SHORT).show();
					} else if (goodsDetail.maxValue != 0 && buyNum > goodsDetail.maxValue) {
						Toast.makeText(GoodsDetailActivity.this, "该商品最多购买" + goodsDetail.maxValue + "件", Toast.LENGTH_SHORT).show();
					} else {
						// An empty token means not logged in; request code 2818 makes
						// onActivityResult add the item with the buyNum still held here once login
						// returns RESULT_OK.
						if (TextUtils.isEmpty(FusionField.token)) {//未登录，去登录
							Intent it = new Intent(GoodsDetailActivity.this, LoginActivity.class);
							startActivityForResult(it, 2818);
						} else {
							//添加到购物车
							CarManager.getInstance().addToShoppingcast(goodsDetail, buyNum);
							//关闭所有订单相关界面
							Intent it = new Intent("com.saihu.finish");
							// The first broadcast closes every screen registered for
							// "com.saihu.finish", such as the car and volume pickers; the second
							// goes to receivers of the cart-switch action, and then this screen
							// finishes itself.
							Intent it1 = new Intent("com.saihu.changeto.shoppingcart");
							sendBroadcast(it);
							sendBroadcast(it1);
							finish();
						}
					}
				}
				break;
			case R.id.title_back ://返回
                this.finish();
			    break;
			case R.id.goods_detail_layout ://查看图文详情
				// Request code 2817 makes an OK result from the image-text detail screen add the
				// item to the cart.
				Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailInfoActivity.class);
				intent.putExtra("goodsDetail", goodsDetail);
				startActivityForResult(intent, 2817);
				break;
			case R.id.goods_detail_jia :
				if(goodsDetail != null) {
					// Example with repertory 5 and maxValue 3: from 3 the count becomes 4, passes
					// the stock test, fails the limit test, shows the toast and drops back to 3.
					buyNum++;
					if (buyNum > goodsDetail.repertory) {
						Toast.makeText(GoodsDetailActivity.this, "商品购买数量不能超过库存数", Toast.LENGTH_SHORT).show();
						buyNum = goodsDetail.repertory;
					} else if (goodsDetail.maxValue != 0 && buyNum > goodsDetail.maxValue) {
						Toast.makeText(GoodsDetailActivity.this, "该商品最多购买" + goodsDetail.maxValue + "件", Toast.LENGTH_SHORT).show();
						buyNum = goodsDetail.maxValue;
					}
					buyNumText.setText(buyNum + "");
				}
				break;
			case R.id.goods_detail_jian :
				// The minus button never takes the count below 1.
				if(buyNum > 1){
					buyNum --;
					buyNumText.setText(buyNum + "");
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes lead to the same add, broadcast and finish sequence; any other
		// result, such as a cancelled login, leaves the screen open with the chosen count.
		if(resultCode == RESULT_OK && requestCode == 2817) {
			CarManager.getInstance().addToShoppingcast(goodsDetail, buyNum);
			Intent it = new Intent("com.saihu.finish");
			Intent it1 = new Intent("com.saihu.changeto.shoppingcart");
			sendBroadcast(it);
			sendBroadcast(it1);
			finish();
		}else if(resultCode == RESULT_OK && requestCode == 2818) {
			CarManager.getInstance().addToShoppingcast(goodsDetail, buyNum);
			Intent it = new Intent("com.saihu.finish");
			Intent it1 = new Intent("com.saihu.changeto.shoppingcart");
			sendBroadcast(it);
			sendBroadcast(it1);
			finish();
		}
	}

	/**
	 * 初始化轮播图
	 * @param picUrls
	 */
	private void initSlider(ArrayList<String> picUrls) {
		// A null or empty list leaves the slider as updateView cleared it.
		if(picUrls == null || picUrls.size() == 0) return;
        // Each URL is keyed by its index, and then one DefaultSliderView with Fit scaling is added
        // per entry.
        HashMap<Integer, String> file_maps = new HashMap<Integer,String>();
		int size = picUrls.size();
		for(int i = 0 ; i < size ; i++){
			file_maps.put(i, picUrls.get(i));
		}
		for(Integer name : file_maps.keySet()){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);
			detailInfoImg.addSlider(textSliderView);
        }
        // The transformer, indicator, animation and the 3000 duration are applied again on every
        // call, because updateView clears and refills the slides each time.
        detailInfoImg.setPresetTransformer(SliderLayout.Transformer.Accordion);
		detailInfoImg.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		detailInfoImg.setCustomAnimation(new DescriptionAnimation());//设置一个默认的动画
		detailInfoImg.setDuration(3000);
	}

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void handlerMessage(Message message) {
		// Progress is dismissed for every message, but only GET_SKU_DETAIL_SUCCESS changes the
		// screen, so after any other reply the view drawn from the "goods" extra, or an empty
		// screen, stays.
		dismissProgress();
		switch (message.what){
			case Constant.MsgWhat.GET_SKU_DETAIL_SUCCESS://获取商品详情成功
				goodsDetail = (GoodsDetail)message.obj;
				updateView();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("商品详情");
		// skuId is 0 when the "id" extra is absent, and the fetch is still sent with that value.
		skuId = getIntent().getIntExtra("id", 0);
		goodsDetail = (GoodsDetail)getIntent().getSerializableExtra("goods");
		CarManager.getInstance().getGoodsDetail(skuId, getHandler());

		mInflater = LayoutInflater.from(this);
		//添加页卡视图
		view1 = mInflater.inflate(R.layout.goods_detail_comment, null);
		view2 = mInflater.inflate(R.layout.goods_detail_service_info, null);
		mViewList.add(view1);
		mViewList.add(view2);
		//添加页卡标题
		mTitleList.add("用户评论");
		mTitleList.add("服务承诺");
		// The adapter serves the two inflated views in mViewList order, and getPageTitle reads
		// mTitleList by the same index, so the two lists must stay aligned.
		MyPagerAdapter mAdapter = new MyPagerAdapter(mViewList);
		mViewPager.setAdapter(mAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabsFromPagerAdapter(mAdapter);

		// These views live inside the comment page, so they are found from view1 rather than from
		// the activity layout; updateView writes to them, which is why the early draw comes only
		// after these lookups.
		commentListview = (LinearLayout)view1.findViewById(R.id.goods_detail_comment_list);
		goodsCommentNum = (TextView)view1.findViewById(R.id.goods_comment_num);
		goodsScore = (TextView)view1.findViewById(R.id.goods_score);

		if(goodsDetail != null){
			updateView();
		}
	}

	/**
	 * Needs a non-null goodsDetail whose icon and commentArrayList are non-null. The icon is
	 * comma-separated, so "a.jpg,b.jpg" gives two slides. iconUrl, the slides and the comment rows
	 * are rebuilt on each call, so the redraw after the fetch replaces the first draw.
	 */
	private void updateView() {
		goodsUsedName.setText(goodsDetail.allName);
		goodsName.setText(goodsDetail.title);
		goodsOldPrice.setText("¥ " + (float) goodsDetail.priceOld);
		// setFlags replaces the paint flags with the strike-through flag alone.
		goodsOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		goodsNowPrice.setText("¥ " + (float) goodsDetail.price);
		goodsNum.setText(goodsDetail.repertory + "");
		String [] icons = goodsDetail.icon.split(",");
		goodsDetail.iconUrl = new ArrayList<>();
		for(int i=0;i<icons.length;i++){
			goodsDetail.iconUrl.add(icons[i]);
		}
		detailInfoImg.removeAllSliders();
		initSlider(goodsDetail.iconUrl);
		goodsCommentNum.setText(goodsDetail.commentNum + "");
		goodsScore.setText(goodsDetail.score + "");
		commentListview.removeAllViews();
		// Each comment inflates one row filled with the user name, the rating and contextSku; the
		// row's other two text views keep what the layout gives them.
		if(goodsDetail.commentArrayList.size() > 0){
			//添加评论

			for(int i=0;i<goodsDetail.commentArrayList.size();i++){
				View item = LayoutInflater.from(this).inflate(R.layout.goods_detail_comment_item, null);
				TextView username = (TextView)item.findViewById(R.id.goods_detail_comment_username);
				RatingBar ratingBar = (RatingBar)item.findViewById(R.id.room_ratingbar);
				TextView youdian = (TextView)item.findViewById(R.id.goods_detail_comment_item_youdian);
				TextView buzu = (TextView)item.findViewById(R.id.goods_detail_comment_item_buzu);
				TextView xinde = (TextView)item.findViewById(R.id.goods_detail_comment_item_xinde);

				username.setText(goodsDetail.commentArrayList.get(i).userName);
				// The score is the rating, so 4.5 fills four and a half of the five stars.
				ratingBar.setRating((float) goodsDetail.commentArrayList.get(i).score);
				youdian.setText(goodsDetail.commentArrayList.get(i).contextSku);

				commentListview.addView(item);
			}

		}

		goodsIntroduction.setText(goodsDetail.title2);
		// For example, a unit of "L" shows "(参考用量：1L)".
		buyOpinionText.setText("(参考用量：1" + goodsDetail.unit + ")");
	}



	/**
	 * Serves a fixed list of views inflated beforehand: instantiateItem adds the stored view for a
	 * position to the container, and destroyItem removes that same view so it can be added again
	 * later.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List<View> mViewList;

		public MyPagerAdapter(List<View> list) {
			this.mViewList = list;
		}

		@Override
		public int getCount() {
			return mViewList.size();//页卡数
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by its view itself, which is also the object instantiateItem
			// returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));//添加页卡
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));//删除页卡
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the outer activity's mTitleList, so its order must match the view list passed
			// to the constructor.
			return mTitleList.get(position);//页卡标题

		}
	}
}
