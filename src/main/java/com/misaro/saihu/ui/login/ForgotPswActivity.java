/*
 * First step of password reset: the user enters a phone number, requests an SMS code, and submits
 * the code for checking. Both buttons require a non-empty phone number that passes
 * Utils.isMobileNO before calling UserManager with the handler. A successful send starts a
 * 60-second resend countdown driven by delayed 8192 messages to the same handler. A successful
 * check opens ConfirmPswActivity and closes this screen.
 */
package com.misaro.saihu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.forgot_psw_activity)
public class ForgotPswActivity extends BaseActivity {

    @Event({R.id.title_back, R.id.forgot_psw_next_btn, R.id.send_verify_code})
    private void viewClick(View view){
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.forgot_psw_next_btn:
                if (TextUtils.isEmpty(account.getText())){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode.getText())){
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The format check runs on the untrimmed text, while the request sends the
                    // trimmed number. The SMS code is sent as typed.
                    if (Utils.isMobileNO(account.getText().toString())){
                        UserManager.getInstance().checkForgotPswValidCode(account.getText().toString().trim(), smsCode.getText().toString(), getHandler());
                        showProgress();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.send_verify_code:
                if (TextUtils.isEmpty(account.getText())){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isMobileNO(account.getText().toString())){
                        UserManager.getInstance().sendForgotPswValidCode(account.getText().toString().trim(), getHandler());
                        showProgress();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.forgot_password_account)
    private EditText account;
    @ViewInject(R.id.forgot_password_sms)
    private EditText smsCode;
    @ViewInject(R.id.forgot_psw_next_btn)
    private Button next;
    @ViewInject(R.id.send_verify_code)
    private Button sendCode;

    /**
     * Seconds left before the code can be requested again. It is reset to 60 when the countdown
     * ends, ready for the next send.
     */
    private int second = 60;

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what){
            case Constant.MsgWhat.SEND_VERIFY_CODE_SUCCESS:
                dismissProgress();
                Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The button stays disabled until the countdown re-enables it, which blocks repeat
                // sends.
                sendCode.setEnabled(false);
                // Schedules the first tick one second after the send succeeds. Each tick then
                // schedules the next.
                getHandler().sendEmptyMessageDelayed(8192, 1000);
                break;
            case Constant.MsgWhat.SEND_VERIFY_CODE_FAILED:
                dismissProgress();
                if (message.obj == null){
                    Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                } else {
                    String error = (String) message.obj;
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                break;
            case Constant.MsgWhat.CHECK_VERYFYCODE_SUCCESS:
                dismissProgress();
                Intent it = new Intent(this, ConfirmPswActivity.class);
                startActivity(it);
                // Closing this screen means going back from the confirm step does not return to
                // the code entry.
                finish();
                break;
            case Constant.MsgWhat.CHECK_VERYFYCODE_FAILED:
                dismissProgress();
                if (message.obj == null){
                    Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
                } else {
                    String error = (String) message.obj;
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 8192:
                // countdown tick for the resend button
                second--;
                // Trace: the first tick takes the count from 60 to 59 and shows "59S". The tick
                // that reaches 0 restores the label and re-enables the button, about 60 seconds
                // after the send.
                if (second == 0){
                    second = 60;
                    sendCode.setText("发送验证码");
                    sendCode.setEnabled(true);
                } else {
                    sendCode.setText(second + "S");
                    getHandler().sendEmptyMessageDelayed(8192, 1000);
                }
                break;
            // Handles a network failure from either request, which also clears the progress
            // indicator.
            case Constant.HttpResultCode.HTTP_ERROR:
                dismissProgress();
                Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("忘记密码");
    }
}
