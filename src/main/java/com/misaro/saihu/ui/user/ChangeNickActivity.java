/*
 * Lets the user change their nickname. Save checks the trimmed text's length in GB2312 bytes and
 * checks its characters against a pattern, then sends it with the current phone through
 * UserManager. The reply in handlerMessage either updates the cached name and closes the screen,
 * or shows the error.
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

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen for editing the nickname.
 */
@ContentView(R.layout.change_nickname)
public class ChangeNickActivity extends BaseActivity{

	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.title_right)
	private TextView  save;
	
	@ViewInject(R.id.change_nick_edit)
	private EditText nickEdit;

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// nickname change succeeded
		case Constant.MsgWhat.CHANGE_NICKNAME_SUCCESS:
			dismissProgress();
			FusionField.userInfo.name=nickEdit.getText().toString().trim();
			Toast.makeText(this, "昵称设置成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// nickname change failed
		case Constant.MsgWhat.CHANGE_NICKNAME_FAILED:
			dismissProgress();
			if(msg.obj==null)
			{
				Toast.makeText(this, "昵称设置失败", Toast.LENGTH_SHORT).show();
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
			// Tests the untrimmed text, so spaces-only input passes here; it then trims to zero
			// length and fails the length check below.
			if(TextUtils.isEmpty(nickEdit.getText())){
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();   
				break;
			}
			String txt = nickEdit.getText().toString().trim();  
			// If the encoding is unsupported, temp stays empty with length 0, and the nickname is
			// rejected.
			String temp = ""; 
			try {
				// Decoding the GB2312 bytes as ISO-8859-1 gives one char per byte, so
				// temp.length() is the byte count: ASCII letters count 1 and Chinese characters
				// count 2. For example, "ab" is 2 and rejected, "张三" is 4 and accepted, and six
				// Chinese characters make 12 and are rejected.
				temp = new String(txt.getBytes("gb2312"), "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(temp.length()<4||temp.length()>10){
				Toast.makeText(this, "昵称长度不正确", Toast.LENGTH_SHORT).show();   
				break;
			}
			// Allows only CJK ideographs from U+4E00 to U+9FA5, ASCII letters, digits, underscore
			// and hyphen, with no spaces anywhere.
			Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9_-]+$");  
			Matcher m = p.matcher(txt);  
			if(!m.matches()){
				Toast.makeText(this, "昵称格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			UserManager.getInstance().changeNickName(FusionField.currentPhone, nickEdit.getText().toString().trim(), getHandler());
			showProgress();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.change_email_delete:
			// Clears the field and falls through into default.
			nickEdit.setText("");
		default:
			break;
		}
	} 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("昵称");
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
	}

}
