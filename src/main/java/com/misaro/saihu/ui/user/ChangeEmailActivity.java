/*
 * Lets the user change their email. Save trims the field, refuses it if empty, sends it with the
 * current phone through UserManager and shows a progress spinner; the reply arrives in
 * handlerMessage. On success the cached user info takes the new address and the screen closes. On
 * failure the reply text is shown, or a fixed message if none came.
 */
package com.misaro.saihu.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;

import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.change_email)
public class ChangeEmailActivity extends BaseActivity{

	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.title_right)
	private TextView  save;
	
	@ViewInject(R.id.change_email_edit)
	private EditText emailEdit;

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// email change succeeded
		case Constant.MsgWhat.CHANGE_EMAIL_SUCCESS:
			dismissProgress();
			
			// Reads the field again when the reply arrives, so the shared cached profile matches
			// the server without a refetch.
			FusionField.userInfo.email=emailEdit.getText().toString().trim();
			Toast.makeText(this, "Email设置成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// email change failed
		case Constant.MsgWhat.CHANGE_EMAIL_FAILED:
			dismissProgress();
			// A null payload means no reply text came back, so a fixed message is used; otherwise
			// the payload is a String.
			if(msg.obj==null)
			{
				Toast.makeText(this, "Email设置失败", Toast.LENGTH_SHORT).show();
			}else
			{
				String error=(String)msg.obj;
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Event({R.id.title_back,R.id.title_right,R.id.change_email_delete})
	private void viewClick(View v)  
	{
		switch (v.getId()) {
		case R.id.title_right:
			if(TextUtils.isEmpty(emailEdit.getText().toString().trim())){
				Toast.makeText(this, "请输入Email", Toast.LENGTH_SHORT).show();   
				break;
			}
			// The trimmed text is checked and sent, so whitespace-only input is refused here.
			UserManager.getInstance().changeEmail(FusionField.currentPhone, emailEdit.getText().toString().trim(), getHandler());
			showProgress();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.change_email_delete:
			// Clears the field, then falls through into default, which only breaks.
			emailEdit.setText("");
		default:
			break;
		}
	} 

	
	/** 
	 * 验证ｅｍａｉｌ是否符合规范 
	 * @param email 待验证的email 
	 * @return true验证通过，false不验证通过 
	 */  
	private static boolean checkEmail(String email) {  
	    boolean flag = false;  
	    if (Pattern.matches("^[_A-Za-z0-9-]+(\\\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\\\." +  
	                    "[A-Za-z0-9]+)*(\\\\.[A-Za-z]{2,})$", email)) {  
	        flag = true;  
	    }  
	    return flag;  
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("Email");
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
	}

}
