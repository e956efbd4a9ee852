/*
 * Last step of password reset: the user enters a new password twice, and it is sent with the phone
 * number held in FusionField.currentPhone. The confirm click checks, in order, that the password
 * is not empty, that the confirmation is not empty, that the trimmed values match, and that the
 * length is 6–16. Only then does it call UserManager.modifyPassword with the handler and show
 * progress. The handler closes the screen on success, or shows the server's message or a generic
 * failure text.
 */
package com.misaro.saihu.ui.login;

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

@ContentView(R.layout.confirm_psw_activity)
public class ConfirmPswActivity extends BaseActivity {

    @Event({R.id.title_back, R.id.confirm_psw_btn})
    private void viewClick(View view){
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm_psw_btn:
                if (TextUtils.isEmpty(pswEdit.getText())){
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmEdit.getText())){
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (pswEdit.getText().toString().trim().equals(confirmEdit.getText().toString().trim())){
                    // The length is checked on the trimmed text: 6 or 16 characters pass, while 5
                    // or 17 are rejected.
                    if ((pswEdit.getText().toString().trim().length() < 6) || (pswEdit.getText().toString().trim().length() > 16)){
                        Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        // The trimmed password is sent, and showProgress stays up until a
                        // MODIFY_PASSWORD message arrives.
                        UserManager.getInstance().modifyPassword(FusionField.currentPhone, pswEdit.getText().toString().trim(), getHandler());
                        showProgress();
                    }
                } else {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.confirm_password_edit1)
    private EditText pswEdit;
    @ViewInject(R.id.conr_password_edit2)
    private EditText confirmEdit;

    /**
     * 验证口令格式(须含数字、大小写字母及@#$%中的字符，6到20位)
     *
     * @return true 正则正确，false 正则失败
     */
    private static boolean getPass(String password) {
        boolean isOK = false;
        // Each lookahead needs at least one digit, one lowercase letter, one uppercase letter and
        // one of @#$%. Pattern.matches requires the whole string to fit the 6–20 length, so
        // "Ab1@xy" passes and "abc123" fails.
        String reg = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,20})";
        if (Pattern.matches(reg,password)){
            isOK =true;
        }
        return isOK;
    }
    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        switch (message.what) {
            case Constant.MsgWhat.MODIFY_PASSWORD_SUCCESS:
                dismissProgress();
                Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case Constant.MsgWhat.MODIFY_PASSWORD_FAILED:
                dismissProgress();
                // A failure message may carry the server's error text as a String. If it carries
                // none, the generic text is shown.
                if (message.obj == null){
                    Toast.makeText(this, "密码设置失败", Toast.LENGTH_SHORT).show();
                } else {
                    String error = (String) message.obj;
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("确认密码");
    }
}
