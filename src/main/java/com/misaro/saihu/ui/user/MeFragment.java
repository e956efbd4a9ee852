/*
 * The "me" tab shows the avatar and nickname from the cached FusionField.userInfo and routes taps
 * to other screens. When the view is created with no cached info, it asks UserManager for it, and
 * the reply on mHandler redraws the header through update, which onResume also calls. Rows that
 * need an account open LoginActivity while no token is set, and the shopping cart row is handed to
 * a listener set by the host. Logout clears the in-memory and stored session after a confirmation
 * dialog.
 */
package com.misaro.saihu.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.BaseFragment;
import com.misaro.saihu.ui.login.ConfirmPswActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.ui.order.OrderListActivity;
import com.misaro.saihu.ui.setting.About;
import com.misaro.saihu.ui.setting.SettingActivity;
import com.misaro.saihu.ui.view.RoundImageView;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mine_fragment)
public class MeFragment extends BaseFragment {

	@ViewInject(R.id.me_head)
	private RoundImageView headView;

	@ViewInject(R.id.me_nickname)
	private TextView nickName;
	
	@ViewInject(R.id.me_logout_layout)
	private RelativeLayout logoutLayout;
	/**
	 * Shared across all callers of newInstance until it is destroyed. The listener and other
	 * fields persist between uses.
	 */
	private static MeFragment fragment = null;

	/**
	 * Null until the host sets it; while null, the cart row does nothing.
	 */
	private MeViewClickListener meViewClickListener;

	/**
	 * Returns the same instance on every call after the first, until that one is destroyed.
	 */
	public static Fragment newInstance() {
		if (fragment == null) {
			synchronized (MeFragment.class) {
				if (fragment == null) {
					fragment = new MeFragment();
				}
			}
		}
		return fragment;
	}

	public interface MeViewClickListener {
		public void shoppingCartClick();
	}

	public void setMeViewClickListener(MeViewClickListener listener) {
		meViewClickListener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Fetches only when nothing is cached; otherwise the update in onResume draws from the
		// cache.
		if(FusionField.userInfo==null){
			UserManager.getInstance().getUserInfo(FusionField.currentPhone,mHandler);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; only GET_USERINFO_SUCCESS is acted on.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// user info loaded
			case Constant.MsgWhat.GET_USERINFO_SUCCESS:
				update();
				break;

			default:
				break;
			}
		};
	};

	@Event({ R.id.me_login_layout, R.id.me_login_layout, R.id.me_shopping_cart_layout, R.id.me_my_comments_layout,
			R.id.me_order_layout, R.id.me_car_selected_layout, R.id.me_password_layout})
	private void ViewNeedLoginClick(View view) {
		// An empty or null token sends every one of these rows to login, whichever was tapped.
		if(TextUtils.isEmpty(FusionField.token)){
			Intent it = new Intent(getActivity(), LoginActivity.class);
			startActivity(it);
		}else
		{
			switch(view.getId()){
			case R.id.me_order_layout:
				Intent it1 = new Intent(getActivity(), OrderListActivity.class);
				startActivity(it1);
				break;
			case R.id.me_shopping_cart_layout:
				if (meViewClickListener != null) {
					meViewClickListener.shoppingCartClick();
				}
				break;
			case R.id.me_car_selected_layout:
				Intent it2 = new Intent(getActivity(), MyCarsActivity.class);
				startActivity(it2);
				break;
				
				case R.id.me_my_comments_layout:
				Intent it3 = new Intent(getActivity(), MyCommentsActivity.class);
				startActivity(it3);
				break;
			case R.id.me_login_layout:
				Intent it4 = new Intent(getActivity(), UserinfoActivity.class);
				startActivity(it4);
				break;
			case R.id.me_password_layout:
				Intent it5 = new Intent(getActivity(), ConfirmPswActivity.class);
				startActivity(it5);
				break;
			}
		}
		
		
		
		
		
		
	}

	@Event({ R.id.me_about_us_layout, R.id.me_logout_layout, R.id.me_setting_layout })
	private void ViewClick(View view) {
		Intent it;
		switch (view.getId()) {
		// 关于
		case R.id.me_about_us_layout:
			it = new Intent(getActivity(), About.class);
			startActivity(it);
			break;
		// 退出
		case R.id.me_logout_layout:
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the session fields and empties the stored phone and token
							// before update draws the logged-out header.
							FusionField.currentPhone = null;
							FusionField.token = null;
							FusionField.userInfo=null;
							PreferenceUtil.commitString("phone", "");
							PreferenceUtil.commitString("token", "");
							update();
							// Hides the logout row through the host activity's view tree; update
							// shows it again only once a name is loaded.
							getActivity().findViewById(R.id.me_logout_layout).setVisibility(View.GONE);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setTitle("退出").setMessage("确定退出账号吗？").create();
			alertDialog.show();
			break;
		// 设置
		case R.id.me_setting_layout:
			it = new Intent(getActivity(), SettingActivity.class);
			startActivity(it);
			break;
		}
	}

	
	public void update(){
		// A missing profile or a userId of 0 counts as logged out, and shows the placeholder icon
		// and the login prompt.
		if(FusionField.userInfo==null || FusionField.userInfo.userId==0){
			// update also runs from mHandler and the logout dialog, so each view is null-checked
			// before use.
			if(headView!=null)
				headView.setImageResource(R.drawable.mine_title_icon);
			if(nickName!=null)
				nickName.setText("点击登录");
		}else{
			// An empty icon URL leaves the current image in place; otherwise Picasso loads the URL
			// into the round view asynchronously.
			if(!TextUtils.isEmpty(FusionField.userInfo.icon)){
				if(headView!=null)
					Picasso.with(headView.getContext()).load(FusionField.userInfo.icon).into(headView);
			}
			if(!TextUtils.isEmpty(FusionField.userInfo.name)){
				if(nickName!=null){
					nickName.setText(FusionField.userInfo.name);
					// The logout row is revealed only when a nickname is present.
					logoutLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every return to the tab, so a name changed elsewhere, such as by
		// ChangeNickActivity writing FusionField.userInfo.name, appears here.
		update();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed with its host: the next newInstance makes a new tab for the next host.
		fragment = null;
	}
}
