/*
 * Drives the login, register, forgot-password, confirm-password, nickname and email screens under
 * Robolectric and checks the toast each one shows for bad input. refuses is the core step. It
 * taps, waits a fixed wall-clock window, then checks both the toast text and that exactly one
 * toast appeared. If a screen also sent the input to the backend, the reply's toast would be a
 * second one and fail that check. phoneChecks runs refuses over the empty and malformed phone
 * cases on both buttons of a screen. The last two tests let input through to the backend and check
 * the refusal it sends back.
 */
package com.misaro.saihu;

import static com.misaro.saihu.AccountTest.NEW_PHONE;
import static com.misaro.saihu.AccountTest.sendCode;
import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.misaro.saihu.ui.login.ConfirmPswActivity;
import com.misaro.saihu.ui.login.ForgotPswActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.ui.login.RegisterActivity;
import com.misaro.saihu.ui.user.ChangeEmailActivity;
import com.misaro.saihu.ui.user.ChangeNickActivity;
import com.misaro.saihu.util.FusionField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import saihu.backend.BackendServer;

/** The checks the account screens make before they ask the backend, and the backend's refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /** The stand-in takes 1 and 10 digits, the screens want 13 to 19 first: a reply would show another toast. */
    private static final String BAD_PHONE = "12000000000";

    @Before
    public void setUp() {
        freshBackend();
    }

    /** Taps, gives a request time to be answered, and checks the screen showed only its own toast. */
    private static void refuses(Activity a, int button, String toast) {
        // Clears the toast record first, so the count checked below covers only this tap.
        ShadowToast.reset();
        tap(a, button);
        // A 320 ms window lets a request sent by the tap come back in time for its reply toast to
        // be counted.
        long end = System.currentTimeMillis() + 320;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(toast, toast());
        // Exactly one toast is allowed: the screen's own message. A second one would mean the
        // backend was asked too.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Empty, then malformed phone on each of the screen's two buttons; the code field is filled. */
    private static void phoneChecks(Activity a, int phone, int code, int send, int submit) {
        // The code is filled first, so the phone is the only thing missing whichever button is
        // tapped.
        type(a, code, "123456");
        refuses(a, send, "请输入手机号");
        refuses(a, submit, "请输入手机号");
        // BAD_PHONE has 11 digits, so it gets past the empty check and is refused on its form.
        type(a, phone, BAD_PHONE);
        refuses(a, send, "请输入正确的手机号");
        refuses(a, submit, "请输入正确的手机号");
    }

    @Test
    public void loginRegisterAndForgotRefuseEmptyAndMalformedPhones() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.password_login_password, "123456");
        refuses(login, R.id.password_login_btn, "请输入手机号");
        type(login, R.id.password_login_account, BAD_PHONE);
        refuses(login, R.id.password_login_btn, "请输入正确的手机号");
        // Switches to the SMS tab and ticks the agreement box, so neither of them blocks the phone
        // checks that follow.
        tap(login, R.id.no_password_login_tab);
        tap(login, R.id.agreemen_check);
        phoneChecks(login, R.id.login_account, R.id.login_sms, R.id.send_verify_code, R.id.login_btn);

        // Register and forgot-password are both opened from this same login screen. Each has its
        // own field ids but shares the send_verify_code button id.
        RegisterActivity register = tapOpen(login, R.id.goto_register, RegisterActivity.class);
        tap(register, R.id.agreemen_check);
        phoneChecks(register, R.id.register_account, R.id.register_sms, R.id.send_verify_code, R.id.register_btn);

        ForgotPswActivity forgot = tapOpen(login, R.id.forgot_password, ForgotPswActivity.class);
        phoneChecks(forgot, R.id.forgot_password_account, R.id.forgot_password_sms, R.id.send_verify_code,
                R.id.forgot_psw_next_btn);
    }

    @Test
    public void confirmPasswordChecksBothFieldsThenShowsTheServersRefusal() {
        ConfirmPswActivity confirm = open(ConfirmPswActivity.class);
        // Each refusal adds one field: first an empty password, then an empty confirmation, then
        // two values that differ by one character.
        refuses(confirm, R.id.confirm_psw_btn, "请输入密码");
        type(confirm, R.id.confirm_password_edit1, "abc123");
        refuses(confirm, R.id.confirm_psw_btn, "请输入确认密码");
        type(confirm, R.id.conr_password_edit2, "abc124");
        refuses(confirm, R.id.confirm_psw_btn, "两次密码不一致");
        // Lengths 5 and 17 both get the format toast. Length 16 passes below and length 6 passes
        // in AccountTest, so both edges of the accepted length are pinned.
        for (String wrong : new String[] {"12345", "12345678901234567"}) {
            type(confirm, R.id.confirm_password_edit1, wrong);
            type(confirm, R.id.conr_password_edit2, wrong);
            refuses(confirm, R.id.confirm_psw_btn, "密码格式不正确");
        }
        // 16 characters pass the screen; signed out, the backend refuses
        type(confirm, R.id.confirm_password_edit1, "1234567890123456");
        type(confirm, R.id.conr_password_edit2, "1234567890123456");
        tapToast(confirm, R.id.confirm_psw_btn, "请重新登录");
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void nicknameIsTwoToFiveChineseOrFourToTenLettersWithoutSymbols() {
        signIn();
        ChangeNickActivity nick = open(ChangeNickActivity.class);
        refuses(nick, R.id.title_right, "请输入昵称");
        // A too-short Latin name and a too-long Chinese one both get the length toast, not the
        // format one.
        for (String wrong : new String[] {"abc", "张三李四王五"}) {
            type(nick, R.id.change_nick_edit, wrong);
            refuses(nick, R.id.title_right, "昵称长度不正确");
        }
        // Five characters with a space in the middle: the length is allowed, so the refusal comes
        // from the format check.
        type(nick, R.id.change_nick_edit, "ab cd");
        refuses(nick, R.id.title_right, "昵称格式不正确");
        type(nick, R.id.change_nick_edit, "张三");
        tapToast(nick, R.id.title_right, "昵称设置成功");
        // The accepted name reaches the shared FusionField.userInfo.
        assertEquals("张三", FusionField.userInfo.name);
    }

    @Test
    public void refusedCodesAndEmailShowTheServersMessageAndStay() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.no_password_login_tab);
        // NEW_PHONE is not registered, so asking for a login code for it is refused.
        type(login, R.id.login_account, NEW_PHONE);
        tapToast(login, R.id.send_verify_code, "该手机号未注册");

        RegisterActivity register = tapOpen(login, R.id.goto_register, RegisterActivity.class);
        // A real register code is requested, so the backend holds one for this phone and type.
        sendCode(register, R.id.register_account, NEW_PHONE, R.id.register_sms, "register");
        String code = BackendServer.lastCode(NEW_PHONE, "register");
        // Types the stored code plus one, kept to six digits. For example, 123456 becomes 123457
        // and 999999 wraps to 000000, so the typed code is well formed but always wrong.
        type(register, R.id.register_sms, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(register, R.id.agreemen_check);
        tapToast(register, R.id.register_btn, "验证码错误或已失效");
        // A wrong code leaves the register screen open for another try.
        assertFalse(register.isFinishing());

        signIn();
        ChangeEmailActivity email = open(ChangeEmailActivity.class);
        // The refused address leaves the screen open and the stored email at its seeded value.
        type(email, R.id.change_email_edit, "not-an-email");
        tapToast(email, R.id.title_right, "邮箱格式不正确");
        assertFalse(email.isFinishing());
        assertEquals("test@example.com", FusionField.userInfo.email);
    }
}
