/*
 * Shows the system settings screen: a switch bound to the stored "pushMessage" flag, and a label
 * with the app version. Toggling the switch writes the new state straight back to preferences. Of
 * the three clickable rows, only back acts, closing the screen; the base class is asked for no
 * message handler.
 */
package com.misaro.saihu.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.PreferenceUtil;
import com.misaro.saihu.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.system_setting)
public class SettingActivity extends BaseActivity{


	
	@ViewInject(R.id.sys_setting_update_text)
	private TextView updateText;
	@ViewInject(R.id.sys_setting_update_layout)
	private RelativeLayout updateLayout;
	@ViewInject(R.id.sys_setting_push_img)
	private Switch pushImg;

	@ViewInject(R.id.title)
	private TextView title;

	@Override
	protected boolean shouldCreateHandler() {
		return false;
	}

	@Override
	protected void handlerMessage(Message msg) {
	}
	
	@Event({R.id.title_back,R.id.sys_setting_clear_cache_layout,R.id.sys_setting_update_layout})
	private void ViewClick(View view) {
		// The clear-cache and update rows are bound here, but they fall to default and do nothing.
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title.setText("系统设置");
		// An unset flag reads as true, so push starts enabled on first run.
		pushImg.setChecked(PreferenceUtil.getBoolean("pushMessage", true));
		// Registered after setChecked, so restoring the saved state does not fire a write back.
		pushImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.commitBoolean("pushMessage", isChecked);
			}
		});
		updateText.setText("系统更新：当前版本号"+Utils.getVersionName(SettingActivity.this));
		
		
		
	}
	

	
	

	

	

}
