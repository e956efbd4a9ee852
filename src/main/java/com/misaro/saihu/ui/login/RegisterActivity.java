/*
 * Registers a phone number with an SMS verification code and then moves on to the screen where a
 * password is set. Clicks validate the input and start a UserManager request bound to
 * getHandler(). handlerMessage receives the result, dismisses the progress and shows a toast or
 * navigates. A successful code send starts a one-second countdown on the send button, using the
 * second field and self-queued 8192 messages. The agreement checkbox decides whether the register
 * button is enabled.
 */
package com.misaro.saihu.ui.login;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.user_agreement)
	private TextView agreement;

	@ViewInject(R.id.agreemen_check)
	private ImageView isAgree;

	@ViewInject(R.id.send_verify_code)
	private Button sendCode;

	@ViewInject(R.id.register_btn)
	private Button register;

	@ViewInject(R.id.register_sms)
	private EditText smsCode;

	@ViewInject(R.id.register_account)
	private EditText account;

	/**
	 * Agreement checkbox state, starting unchecked; it gates the register button.
	 */
	private boolean isSelected;
	/**
	 * Seconds left before the send-code button is enabled again; reset to 60 when the countdown
	 * ends.
	 */
	private int second = 60;

	@Event(value = { R.id.register_btn, R.id.send_verify_code, R.id.title_back,
			R.id.user_agreement, R.id.agreemen_check })
	private void viewClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: {
			finish();
		}
			break;
		case R.id.register_btn: {
			// Checks run in the order phone empty, code empty, phone format. Only when all three
			// pass is the request sent, and the progress then stays up until a register result or
			// an HTTP error message arrives.
			if (TextUtils.isEmpty(account.getText())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(smsCode.getText())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				if (!Utils.isMobileNO(account.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserManager.getInstance().userRegister(
						account.getText().toString().trim(),
						smsCode.getText().toString(), getHandler());
				showProgress();
			}
		}
			break;
		case R.id.send_verify_code: {
			if (TextUtils.isEmpty(account.getText())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (!Utils.isMobileNO(account.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Registration uses sendValidCode rather than the getLoginSms call used by the
				// login screen.
				UserManager.getInstance().sendValidCode(account.getText().toString().trim(),
						getHandler());
				showProgress();
			}
		}
			break;
		case R.id.user_agreement: {
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.agreemen_check: {
			// Toggling enables or disables the register button to match the checkbox image.
			isSelected = !isSelected;
			if (isSelected) {
				isAgree.setImageResource(R.drawable.check_box_selected);
				register.setEnabled(true);
			} else {
				isAgree.setImageResource(R.drawable.check_box_unselected);
				register.setEnabled(false);
			}
		}
			break;
		}
	}

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case Constant.MsgWhat.REGISTER_SUCCESS: {
			dismissProgress();
			// Stores the trimmed phone in the static FusionField.currentPhone before opening
			// ConfirmPswActivity. finish removes this screen so Back does not return to it.
			FusionField.currentPhone = account.getText().toString().trim();
			Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ConfirmPswActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case Constant.MsgWhat.REGISTER_FAILED: {
			dismissProgress();
			if (msg.obj == null) {
				Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
			} else {
				String result = (String) msg.obj;
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case Constant.MsgWhat.SEND_VERIFY_CODE_SUCCESS: {
			dismissProgress();
			Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
			// Here the first tick is delayed one second, so the label first shows 59S a second
			// after the success message. The button stays disabled until the countdown ends.
			sendCode.setEnabled(false);
			getHandler().sendEmptyMessageDelayed(8192, 1000);
		}
			break;
		case Constant.MsgWhat.SEND_VERIFY_CODE_FAILED: {
			dismissProgress();
			if (msg.obj == null) {
				Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
			} else {
				String result = (String) msg.obj;
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		// countdown tick for the verify code button
		case 8192: {
			// With the delayed first tick, the label reaches 1S about 59 seconds after success and
			// the button is re-enabled about 60 seconds after it.
			second--;
			if (second == 0) {
				sendCode.setText("发送验证码");
				sendCode.setEnabled(true);
				second = 60;
			} else {
				sendCode.setText(second + "S");
				getHandler().sendEmptyMessageDelayed(8192, 1000);
			}
		}
			break;
		// Network errors only dismiss the progress and show a generic message, so the form keeps
		// its input for a retry.
		case Constant.HttpResultCode.HTTP_ERROR: {
			dismissProgress();
			Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
		}
			break;
		}
	}

}
