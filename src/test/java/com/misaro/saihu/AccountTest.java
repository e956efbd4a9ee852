/*
 * Walks the account features from the main screen's Me tab under Robolectric, with the managers
 * talking to BackendServer. The static helpers, which AccountRulesTest also uses, chain in the
 * order a user would. They request a code, type it back from BackendServer.lastCode, submit, then
 * set a password on the ConfirmPswActivity the previous screen started. Results are read from
 * toasts, from FusionField's token and userInfo, from saved preferences and from the Me tab's
 * views. closeAll runs after every test.
 */
package com.misaro.saihu;

import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.ui.address.AddressManagerActivity;
import com.misaro.saihu.ui.login.AgreementActivity;
import com.misaro.saihu.ui.login.ConfirmPswActivity;
import com.misaro.saihu.ui.login.ForgotPswActivity;
import com.misaro.saihu.ui.login.LoginActivity;
import com.misaro.saihu.ui.login.RegisterActivity;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.order.OrderListActivity;
import com.misaro.saihu.ui.setting.About;
import com.misaro.saihu.ui.setting.SettingActivity;
import com.misaro.saihu.ui.user.ChangeEmailActivity;
import com.misaro.saihu.ui.user.ChangeNickActivity;
import com.misaro.saihu.ui.user.ChangePhoneActivity;
import com.misaro.saihu.ui.user.MyCarsActivity;
import com.misaro.saihu.ui.user.MyCommentsActivity;
import com.misaro.saihu.ui.user.UserinfoActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import saihu.backend.BackendServer;

/** The account features, each from the Me tab of the main screen through the real managers and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An unregistered number, unlike PHONE, so the register path and the refusals for unknown
     * phones can both use it.
     */
    static final String NEW_PHONE = "13912345678";

    @Before
    public void setUp() {
        freshBackend();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    // ---- shared steps (AccountRulesTest uses them too)

    /** The main screen on its Me tab. */
    static MainActivity meTab() {
        MainActivity main = main();
        tap(main, R.id.id_tab_setting);
        return main;
    }

    /** Sends for a code on a screen with the send_verify_code button and types the code the stand-in made. */
    static void sendCode(Activity a, int phoneId, String phone, int codeId, String type) {
        type(a, phoneId, phone);
        // The code is read only after the success toast, by which time the backend has made it.
        tapToast(a, R.id.send_verify_code, "验证码发送成功");
        // The type argument (register, login or forgot) selects which stored code is read, so it
        // must match the request just made.
        type(a, codeId, BackendServer.lastCode(phone, type));
    }

    static void passwordLogin(LoginActivity login, String phone, String password, String toast) {
        type(login, R.id.password_login_account, phone);
        type(login, R.id.password_login_password, password);
        tapToast(login, R.id.password_login_btn, toast);
    }

    static void setPassword(Activity a, String password) {
        // Takes the ConfirmPswActivity that the given screen started, so this must follow a step
        // that opens one, such as a successful register or the forgot-password next button.
        ConfirmPswActivity confirm = next(a, ConfirmPswActivity.class);
        type(confirm, R.id.confirm_password_edit1, password);
        type(confirm, R.id.conr_password_edit2, password);
        tapToast(confirm, R.id.confirm_psw_btn, "密码设置成功");
        // On success the confirm screen closes itself.
        assertTrue(confirm.isFinishing());
    }

    // ---- the features

    @Test
    public void registerSetPasswordThenLogIn() {
        MainActivity me = meTab();
        LoginActivity login = tapOpen(me, R.id.me_login_layout, LoginActivity.class);
        RegisterActivity register = tapOpen(login, R.id.goto_register, RegisterActivity.class);
        type(register, R.id.register_account, PHONE);
        // A phone that is already registered is refused before any code is sent.
        tapToast(register, R.id.send_verify_code, "该手机号已注册");

        sendCode(register, R.id.register_account, NEW_PHONE, R.id.register_sms, "register");
        tap(register, R.id.agreemen_check);
        tapToast(register, R.id.register_btn, "注册成功");
        // After registering, the phone and the token now held in FusionField are both saved to
        // preferences.
        assertEquals(NEW_PHONE, PreferenceUtil.getString("phone", ""));
        assertEquals(FusionField.token, PreferenceUtil.getString("token", ""));
        setPassword(register, "abc123");

        // The login screen opened earlier is still there under register, and it logs in with the
        // new password.
        passwordLogin(login, NEW_PHONE, "abc123", "登陆成功");
        assertTrue(login.isFinishing());
        // a new user is named by their phone, so the Me tab shows them signed in
        until(() -> text(me, R.id.me_nickname).equals(NEW_PHONE));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_logout_layout).getVisibility());
    }

    @Test
    public void logInWithPasswordThenSmsShowsNicknameOnMeTab() {
        MainActivity me = meTab();
        LoginActivity login = tapOpen(me, R.id.me_login_layout, LoginActivity.class);
        // 654321 is the wrong password for PHONE, so the login screen stays open.
        passwordLogin(login, PHONE, "654321", "手机号或密码错误");
        assertFalse(login.isFinishing());
        passwordLogin(login, PHONE, PASSWORD, "登陆成功");
        assertTrue(login.isFinishing());
        // RESULT_OK is what the screen that started login receives on success.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        until(() -> text(me, R.id.me_nickname).equals("测试用户"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_logout_layout).getVisibility());

        // The first token is kept so the SMS login below can be shown to issue a different one.
        String first = FusionField.token;
        LoginActivity sms = open(LoginActivity.class);
        tap(sms, R.id.no_password_login_tab);
        sendCode(sms, R.id.login_account, PHONE, R.id.login_sms, "login");
        tap(sms, R.id.agreemen_check);
        tapToast(sms, R.id.login_btn, "登陆成功");
        assertNotEquals(first, FusionField.token);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = tapOpen(meTab(), R.id.me_login_layout, LoginActivity.class);
        ForgotPswActivity forgot = tapOpen(login, R.id.forgot_password, ForgotPswActivity.class);
        sendCode(forgot, R.id.forgot_password_account, PHONE, R.id.forgot_password_sms, "forgot");
        tap(forgot, R.id.forgot_psw_next_btn);
        // The forgot screen finishes once its code is accepted. The password screen it started is
        // what setPassword then takes.
        idleUntil(forgot::isFinishing);
        setPassword(forgot, "newpass1");

        // The old PASSWORD is now refused and the new one works.
        passwordLogin(login, PHONE, PASSWORD, "手机号或密码错误");
        passwordLogin(login, PHONE, "newpass1", "登陆成功");
    }

    @Test
    public void meTabRowsNeedSignInAndLogoutSignsOut() {
        MainActivity out = meTab();
        // Signed out, each row leads to login. The same array is walked again once signed in,
        // paired by index with screens.
        int[] rows = {R.id.me_login_layout, R.id.me_order_layout, R.id.me_shopping_cart_layout,
                R.id.me_my_comments_layout, R.id.me_car_selected_layout, R.id.me_password_layout};
        for (int row : rows) {
            tap(out, row);
            assertOpens(LoginActivity.class, next(out));
        }
        // Closes the signed-out screens, so the signed-in checks start from a new main screen.
        closeAll();
        signIn();
        MainActivity me = meTab();
        assertEquals("测试用户", text(me, R.id.me_nickname));
        // null marks the cart row. It starts no screen and moves the pager instead, which is
        // checked after the loop.
        Class<?>[] screens = {UserinfoActivity.class, OrderListActivity.class, null, MyCommentsActivity.class,
                MyCarsActivity.class, ConfirmPswActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(me, rows[i]);
            Intent it = next(me);
            // Compares class names, with null on both sides when no screen was started.
            assertEquals(screens[i] == null ? null : screens[i].getName(),
                    it == null ? null : it.getComponent().getClassName());
        }
        assertEquals(2, ((ViewPager) me.findViewById(R.id.id_viewpager)).getCurrentItem()); // the cart row

        tap(me, R.id.id_tab_setting);
        // Goes back to the Me tab, since the cart row moved the pager away, then confirms logout
        // through the dialog's positive button.
        tap(me, R.id.me_logout_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signed out, the nickname shows the login prompt and the logout row is gone.
        until(() -> text(me, R.id.me_nickname).equals("点击登录"));
        assertEquals(View.GONE, me.findViewById(R.id.me_logout_layout).getVisibility());
        // After logout, a row that needs sign-in leads to login again.
        tapOpen(me, R.id.me_my_comments_layout, LoginActivity.class);
    }

    @Test
    public void userInfoShowsAndEditsNicknameEmailAndPhone() {
        signIn();
        MainActivity me = meTab();
        UserinfoActivity info = tapOpen(me, R.id.me_login_layout, UserinfoActivity.class);
        assertEquals("测试用户", text(info, R.id.userinfo_nick));
        assertEquals(PHONE, text(info, R.id.userinfo_phone));
        assertEquals("test@example.com", text(info, R.id.userinfo_email));

        ChangeNickActivity nick = tapOpen(info, R.id.userinfo_nick_layout, ChangeNickActivity.class);
        type(nick, R.id.change_nick_edit, "老司机");
        tapToast(nick, R.id.title_right, "昵称设置成功");
        assertTrue(nick.isFinishing());
        ChangeEmailActivity email = tapOpen(info, R.id.userinfo_email_layout, ChangeEmailActivity.class);
        type(email, R.id.change_email_edit, "driver@example.com");
        tapToast(email, R.id.title_right, "Email设置成功");
        ChangePhoneActivity phone = tapOpen(info, R.id.userinfo_phone_layout, ChangePhoneActivity.class);
        // The change-phone screen shows the current phone as its hint, not as typed text.
        assertEquals(PHONE, ((TextView) phone.findViewById(R.id.change_phone_hint)).getHint().toString());
        tapOpen(info, R.id.userinfo_address_layout, AddressManagerActivity.class);

        // After a pause and resume, both the info screen and the Me tab show the edited values.
        pauseResume(info);
        assertEquals("老司机", text(info, R.id.userinfo_nick));
        assertEquals("driver@example.com", text(info, R.id.userinfo_email));
        pauseResume(me);
        assertEquals("老司机", text(me, R.id.me_nickname));

        // the stand-in kept them
        FusionField.userInfo = null;
        // Fetches the user again with no callback and waits for FusionField.userInfo to be
        // refilled, so the values checked come from the backend, not from memory.
        UserManager.getInstance().getUserInfo(PHONE, null);
        until(() -> FusionField.userInfo != null);
        assertEquals("老司机", FusionField.userInfo.name);
        assertEquals("driver@example.com", FusionField.userInfo.email);
    }

    @Test
    public void myCommentsListsTheUsersComments() {
        signIn();
        MyCommentsActivity comments = tapOpen(meTab(), R.id.me_my_comments_layout, MyCommentsActivity.class);
        ListView list = comments.findViewById(R.id.my_comments_listview);
        // The list fills once the reply arrives. The seeded user has two comments, and the first
        // has a 4-star rating.
        until(() -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("正品机油，开起来安静了不少", text(first, R.id.shop_detail_index_comment_content));
        assertEquals("测试用户", text(first, R.id.shop_detail_index_comment_username));
        assertStars(first, R.id.shop_detail_index_comment_ratingbar, 4);
    }

    @Test
    public void settingsKeepThePushSwitchAndShowTheVersion() {
        MainActivity me = meTab();
        SettingActivity settings = tapOpen(me, R.id.me_setting_layout, SettingActivity.class);
        Switch push = settings.findViewById(R.id.sys_setting_push_img);
        // The push switch starts on, and one click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("系统更新：当前版本号1.0", text(settings, R.id.sys_setting_update_text));
        // A newly opened settings screen reads the switch back as off, so the choice was kept.
        settings = tapOpen(me, R.id.me_setting_layout, SettingActivity.class);
        assertFalse(((Switch) settings.findViewById(R.id.sys_setting_push_img)).isChecked());

        About about = tapOpen(me, R.id.me_about_us_layout, About.class);
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }

    @Test
    public void agreementPageLoadsItsUrl() {
        LoginActivity login = tapOpen(meTab(), R.id.me_login_layout, LoginActivity.class);
        tap(login, R.id.no_password_login_tab);
        // The agreement link is reached from the SMS login tab.
        AgreementActivity agreement = tapOpen(login, R.id.user_agreement, AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.title));
        WebView web = agreement.findViewById(R.id.load_webview);
        assertEquals("http://agreement-host.example/web/agreed", shadowOf(web).getLastLoadedUrl());
    }
}
