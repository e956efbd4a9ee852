/*
 * Drives a login screen with two modes, password login and SMS-code login, shown one at a time
 * through two tabs. Each request is handed to UserManager together with getHandler(), and its
 * outcome comes back as a Message to handlerMessage. handlerMessage dismisses the progress
 * indicator and reacts. The same handler also drives the resend countdown on the send-code button
 * through self-queued 8192 messages, sharing the second field between the send-success case and
 * the tick case. A successful login broadcasts an event, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.misaro.saihu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.password_login_tab)
	private TextView passLoginTab;

	@ViewInject(R.id.no_password_login_tab)
	private TextView noPswLoginTab;

	@ViewInject(R.id.send_verify_code)
	private Button sendCode;

	@ViewInject(R.id.login_title_text_layout)
	private LinearLayout titleTextLayout;

	@ViewInject(R.id.password_login_view)
	private LinearLayout pswLoginLayout;

	@ViewInject(R.id.no_password_login_view)
	private LinearLayout smsLoginLayout;

	@ViewInject(R.id.forgot_password)
	private TextView forgotPsw;

	@ViewInject(R.id.goto_register)
	private TextView register;

	@ViewInject(R.id.user_agreement)
	private TextView agreement;

	@ViewInject(R.id.agreemen_check)
	private ImageView isAgree;

	@ViewInject(R.id.password_login_btn)
	private Button passwordLoginBtn;

	@ViewInject(R.id.login_btn)
	private Button loginBtn;

	@ViewInject(R.id.login_account)
	private EditText phone;

	@ViewInject(R.id.login_sms)
	private EditText sms;
	
	@ViewInject(R.id.showpassword)
	private ImageView showpassword;

	@ViewInject(R.id.password_login_account)
	private EditText account;

	@ViewInject(R.id.password_login_password)
	private EditText password;

	/**
	 * Set true or false by the two tabs so it follows whichever login mode is visible, starting in
	 * password mode.
	 */
	private boolean pswLogin = true;
	/**
	 * State of the agreement checkbox, starting unchecked and flipped on every tap.
	 */
	private boolean isSelected;
	/**
	 * Seconds left on the resend countdown; the tick case decrements it and puts it back to 60
	 * when it reaches 0.
	 */
	private int second = 60;
	/**
	 * True while the password field is masked; each tap on the eye icon flips it after the new
	 * mode is applied.
	 */
	private boolean isHidden = true;

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Each network outcome case first dismisses the progress shown when the request was sent.
		// A failure shows msg.obj as the toast text when it is set, otherwise a fixed fallback
		// text.
		switch (msg.what) {
		case Constant.MsgWhat.SEND_VERIFY_CODE_SUCCESS: {
			dismissProgress();
			Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
			sendCode.setEnabled(false);
			// The first tick is sent with no delay, so the label changes to 59S at once. The
			// following ticks come one second apart, which re-enables the button about 59 seconds
			// after the success message.
			getHandler().sendEmptyMessage(8192);
			sms.requestFocus();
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
		case Constant.MsgWhat.LOGIN_FAILED: {
			dismissProgress();
			if (msg.obj == null) {
				Toast.makeText(this, "登陆失败失败", Toast.LENGTH_SHORT).show();
			} else {
				String result = (String) msg.obj;
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case Constant.MsgWhat.LOGIN_SUCCESS: {
			dismissProgress();
			Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
			// Passes a null handler, so no reply to this request comes back here, and the screen
			// finishes right after.
			UserManager.getInstance().getUserInfo(FusionField.currentPhone, null);
			// Other components can listen for this action to learn that a login happened, while
			// setResult tells a caller that started this screen for a result.
			Intent intent = new Intent("com.saihu.login.success");
			sendBroadcast(intent);
			setResult(RESULT_OK);
			finish();
		}
			break;
		// countdown tick for the verify code button
		case 8192: {
			// The label runs from 59S down to 1S, the button disabled. At 0 the text is reset, the
			// button enabled and second goes back to 60 for the next send, and no tick is queued,
			// so the chain stops.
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
		// Network errors from any request land here and only dismiss the progress and show a
		// generic message.
		case Constant.HttpResultCode.HTTP_ERROR: {
			dismissProgress();
			Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * xUtils routes clicks on all of these ids to this single method, which dispatches on the view
	 * id.
	 */
	@Event(value = {R.id.password_login_tab, R.id.no_password_login_tab, R.id.password_login_btn, R.id.forgot_password,
			 R.id.user_agreement,  R.id.send_verify_code, R.id.login_btn, R.id.showpassword, R.id.goto_register, R.id.agreemen_check})
	private void ViewClick(View v) {
		switch (v.getId()) {
		// Each tab shows its own form, hides the other, highlights its own label and swaps the
		// title background between the left and right drawables.
		case R.id.password_login_tab: {
			pswLogin = true;
			pswLoginLayout.setVisibility(View.VISIBLE);
			smsLoginLayout.setVisibility(View.GONE);
			passLoginTab.setTextColor(getResources()
					.getColor(R.color.title_bg));
			noPswLoginTab
					.setTextColor(getResources().getColor(R.color.white));
			titleTextLayout
					.setBackgroundResource(R.drawable.login_title_left);
		}
			break;
		case R.id.no_password_login_tab: {
			pswLogin = false;
			pswLoginLayout.setVisibility(View.GONE);
			smsLoginLayout.setVisibility(View.VISIBLE);
			passLoginTab.setTextColor(getResources().getColor(R.color.white));
			noPswLoginTab.setTextColor(getResources()
					.getColor(R.color.title_bg));
			titleTextLayout
					.setBackgroundResource(R.drawable.login_title_right);
		}
			break;
		case R.id.forgot_password: {
			Intent intent = new Intent(this, ForgotPswActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.user_agreement: {
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.send_verify_code: {
			// The request goes out only for a non-empty number that passes Utils.isMobileNO, sent
			// trimmed. The progress then stays up until a send-code result or an HTTP error
			// message arrives.
			if (TextUtils.isEmpty(phone.getText())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (!Utils.isMobileNO(phone.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserManager.getInstance().getLoginSms(phone.getText()
						.toString().trim(), getHandler());
				showProgress();
			}
		}
			break;
		case R.id.login_btn: {
			// Checks run in the order phone empty, code empty, phone format. The first failure
			// shows a toast and nothing is sent.
			if (TextUtils.isEmpty(phone.getText())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();

			} else if (TextUtils.isEmpty(sms.getText())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!Utils.isMobileNO(phone.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserManager.getInstance().userLoginFromSms(
						phone.getText().toString().trim(),
						sms.getText().toString(), getHandler());
				showProgress();
			}
		}
			break;
		case R.id.agreemen_check: {
			// The checkbox enables or disables only loginBtn, the SMS login button;
			// passwordLoginBtn is left unchanged.
			isSelected = !isSelected;
			if (isSelected) {
				isAgree.setImageResource(R.drawable.check_box_selected);
				loginBtn.setEnabled(true);
			} else {
				isAgree.setImageResource(R.drawable.check_box_unselected);
				loginBtn.setEnabled(false);
			}
		}
			break;
		case R.id.goto_register: {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.password_login_btn: {
			// Same check order as SMS login, using the account and password fields of the password
			// form.
			if (TextUtils.isEmpty(account.getText())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password.getText())) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				if (!Utils.isMobileNO(account.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserManager.getInstance().userLogin(
						account.getText().toString().trim(),
						password.getText().toString(), getHandler());
				showProgress();
			}
		}
			break;
		case R.id.showpassword: {
			if (isHidden) {
				password.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showpassword.setBackgroundResource(R.drawable.check_order_on);
			} else {
				password.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showpassword.setBackgroundResource(R.drawable.check_order_off);
			}
			isHidden = !isHidden;
			// Redraws the field so the new masking shows at once.
			password.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = password.getText();
			// Swapping the transformation method can move the cursor, so the selection is set to
			// the text length, for example to 8 after an 8-character password.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		}
			break;

		default:
			break;
		}
	}

}
