/*
 * Displays the current phone number from FusionField as the hint of a text view, with back as its
 * only action. It asks the base class for no message handler, so handlerMessage does nothing.
 */
package com.misaro.saihu.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.FusionField;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.change_phone)
public class ChangePhoneActivity extends BaseActivity{

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.change_phone_hint)
	private TextView phone;

	
	@Event({R.id.title_back})
	private void viewClick(View v)  
	{
		switch (v.getId()) {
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
		title.setText("手机");
		// A hint, not text, so it shows only while the view is empty; a null phone shows nothing.
		phone.setHint(FusionField.currentPhone);
	}

	@Override
	protected boolean shouldCreateHandler() {
		return false;
	}

	@Override
	protected void handlerMessage(Message msg) {
		
	}

}
