package com.misaro.saihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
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
import com.misaro.saihu.ui.main.MainFragment;
import com.misaro.saihu.ui.maintain.MaintainShopFragment;
import com.misaro.saihu.ui.order.OrderListActivity;
import com.misaro.saihu.ui.setting.About;
import com.misaro.saihu.ui.setting.SettingActivity;
import com.misaro.saihu.ui.shoppingcart.ShoppingCartFragment;
import com.misaro.saihu.ui.user.ChangeEmailActivity;
import com.misaro.saihu.ui.user.ChangeNickActivity;
import com.misaro.saihu.ui.user.ChangePhoneActivity;
import com.misaro.saihu.ui.user.MeFragment;
import com.misaro.saihu.ui.user.MyCarsActivity;
import com.misaro.saihu.ui.user.MyCommentsActivity;
import com.misaro.saihu.ui.user.UserinfoActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import saihu.backend.BackendServer;

/** The account jobs, each from the Me tab of the main screen through the real managers and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String NEW_PHONE = "13912345678";
    private static ActivityController<MainActivity> main;
    private static long lastTap;

    @Before
    public void setUp() {
        TestSupport.freshBackend();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    // ---- shared steps (AccountRulesTest uses them too)

    /** The main screen on its Me tab, its tabs' shared instances (newInstance) new, as in a new process. */
    static MainActivity meTab() {
        for (Class<?> tab : new Class<?>[] {MainFragment.class, MaintainShopFragment.class,
                ShoppingCartFragment.class, MeFragment.class}) {
            try {
                Field f = tab.getDeclaredField("fragment");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get(), R.id.id_tab_setting);
        return main.get();
    }

    /** The screen `from` started, which must be a cls, built and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, " + cls.getSimpleName() + " expected", it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    static <T extends Activity> T tapOpen(Activity a, int id, Class<T> cls) {
        tap(a, id);
        return open(a, cls);
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one, as a quick double tap. */
    static void tap(Activity a, int id) {
        TestSupport.idleUntil(() -> System.currentTimeMillis() > lastTap + 310);
        View v = a.findViewById(id);
        assertTrue("a user can tap it", v.isShown() && v.isEnabled());
        v.performClick();
        lastTap = System.currentTimeMillis();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view, then waits until the screen shows the toast. */
    static void tapToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        tap(a, id);
        assertTrue("toast \"" + toast + "\", was " + ShadowToast.getTextOfLatestToast(),
                TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Sends for a code on a screen with the send_verify_code button and types the code the stand-in made. */
    static void sendCode(Activity a, int phoneId, String phone, int codeId, String type) {
        type(a, phoneId, phone);
        tapToast(a, R.id.send_verify_code, "验证码发送成功");
        type(a, codeId, BackendServer.lastCode(phone, type));
    }

    static void passwordLogin(LoginActivity login, String phone, String password, String toast) {
        type(login, R.id.password_login_account, phone);
        type(login, R.id.password_login_password, password);
        tapToast(login, R.id.password_login_btn, toast);
    }

    static void setPassword(Activity a, String password) {
        ConfirmPswActivity confirm = open(a, ConfirmPswActivity.class);
        type(confirm, R.id.confirm_password_edit1, password);
        type(confirm, R.id.conr_password_edit2, password);
        tapToast(confirm, R.id.confirm_psw_btn, "密码设置成功");
        assertTrue(confirm.isFinishing());
    }

    // ---- the jobs

    @Test
    public void registerSetPasswordThenLogIn() {
        LoginActivity login = tapOpen(meTab(), R.id.me_login_layout, LoginActivity.class);
        RegisterActivity register = tapOpen(login, R.id.goto_register, RegisterActivity.class);
        type(register, R.id.register_account, TestSupport.PHONE);
        tapToast(register, R.id.send_verify_code, "该手机号已注册");

        sendCode(register, R.id.register_account, NEW_PHONE, R.id.register_sms, "register");
        tap(register, R.id.agreemen_check);
        tapToast(register, R.id.register_btn, "注册成功");
        assertEquals(NEW_PHONE, PreferenceUtil.getString("phone", ""));
        assertEquals(FusionField.token, PreferenceUtil.getString("token", ""));
        setPassword(register, "abc123");

        passwordLogin(login, NEW_PHONE, "abc123", "登陆成功");
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInWithPasswordThenSmsShowsNicknameOnMeTab() {
        MainActivity me = meTab();
        LoginActivity login = tapOpen(me, R.id.me_login_layout, LoginActivity.class);
        passwordLogin(login, TestSupport.PHONE, "654321", "手机号或密码错误");
        assertFalse(login.isFinishing());
        passwordLogin(login, TestSupport.PHONE, TestSupport.PASSWORD, "登陆成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(TestSupport.idleUntil(() -> text(me, R.id.me_nickname).equals("测试用户")));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_logout_layout).getVisibility());

        String first = FusionField.token;
        LoginActivity sms = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(sms, R.id.no_password_login_tab);
        sendCode(sms, R.id.login_account, TestSupport.PHONE, R.id.login_sms, "login");
        tap(sms, R.id.agreemen_check);
        tapToast(sms, R.id.login_btn, "登陆成功");
        assertNotEquals(first, FusionField.token);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = tapOpen(meTab(), R.id.me_login_layout, LoginActivity.class);
        ForgotPswActivity forgot = tapOpen(login, R.id.forgot_password, ForgotPswActivity.class);
        sendCode(forgot, R.id.forgot_password_account, TestSupport.PHONE, R.id.forgot_password_sms, "forgot");
        tap(forgot, R.id.forgot_psw_next_btn);
        TestSupport.idleUntil(forgot::isFinishing);
        setPassword(forgot, "newpass1");

        passwordLogin(login, TestSupport.PHONE, TestSupport.PASSWORD, "手机号或密码错误");
        passwordLogin(login, TestSupport.PHONE, "newpass1", "登陆成功");
    }

    @Test
    public void meTabRowsNeedSignInAndLogoutSignsOut() {
        MainActivity out = meTab();
        int[] rows = {R.id.me_login_layout, R.id.me_order_layout, R.id.me_shopping_cart_layout,
                R.id.me_my_comments_layout, R.id.me_car_selected_layout, R.id.me_password_layout};
        for (int row : rows) {
            tap(out, row);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        }
        tearDown();
        TestSupport.signIn();
        MainActivity me = meTab();
        assertEquals("测试用户", text(me, R.id.me_nickname));
        Class<?>[] screens = {UserinfoActivity.class, OrderListActivity.class, null, MyCommentsActivity.class,
                MyCarsActivity.class, ConfirmPswActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(me, rows[i]);
            Intent it = shadowOf(me).getNextStartedActivity();
            assertEquals(screens[i] == null ? null : screens[i].getName(),
                    it == null ? null : it.getComponent().getClassName());
        }
        assertEquals(2, ((ViewPager) me.findViewById(R.id.id_viewpager)).getCurrentItem()); // the cart row

        tap(me, R.id.id_tab_setting);
        tap(me, R.id.me_logout_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(me, R.id.me_nickname).equals("点击登录")));
        assertEquals(View.GONE, me.findViewById(R.id.me_logout_layout).getVisibility());
        tap(me, R.id.me_my_comments_layout);
        open(me, LoginActivity.class);
    }

    @Test
    public void userInfoShowsAndEditsNicknameEmailAndPhone() {
        TestSupport.signIn();
        MainActivity me = meTab();
        tap(me, R.id.me_login_layout);
        ActivityController<UserinfoActivity> infoScreen = start(me, UserinfoActivity.class);
        UserinfoActivity info = infoScreen.get();
        assertEquals("测试用户", text(info, R.id.userinfo_nick));
        assertEquals(TestSupport.PHONE, text(info, R.id.userinfo_phone));
        assertEquals("test@example.com", text(info, R.id.userinfo_email));

        ChangeNickActivity nick = tapOpen(info, R.id.userinfo_nick_layout, ChangeNickActivity.class);
        type(nick, R.id.change_nick_edit, "老司机");
        tapToast(nick, R.id.title_right, "昵称设置成功");
        assertTrue(nick.isFinishing());
        ChangeEmailActivity email = tapOpen(info, R.id.userinfo_email_layout, ChangeEmailActivity.class);
        type(email, R.id.change_email_edit, "driver@example.com");
        tapToast(email, R.id.title_right, "Email设置成功");
        ChangePhoneActivity phone = tapOpen(info, R.id.userinfo_phone_layout, ChangePhoneActivity.class);
        assertEquals(TestSupport.PHONE, ((TextView) phone.findViewById(R.id.change_phone_hint)).getHint().toString());
        tapOpen(info, R.id.userinfo_address_layout, AddressManagerActivity.class);

        infoScreen.pause().resume();
        assertEquals("老司机", text(info, R.id.userinfo_nick));
        assertEquals("driver@example.com", text(info, R.id.userinfo_email));
        main.pause().resume();
        assertEquals("老司机", text(me, R.id.me_nickname));

        // the stand-in kept them
        FusionField.userInfo = null;
        UserManager.getInstance().getUserInfo(TestSupport.PHONE, null);
        assertTrue(TestSupport.idleUntil(() -> FusionField.userInfo != null));
        assertEquals("老司机", FusionField.userInfo.name);
        assertEquals("driver@example.com", FusionField.userInfo.email);
    }

    @Test
    public void myCommentsListsTheUsersComments() {
        TestSupport.signIn();
        MyCommentsActivity comments = tapOpen(meTab(), R.id.me_my_comments_layout, MyCommentsActivity.class);
        ListView list = comments.findViewById(R.id.my_comments_listview);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("正品机油，开起来安静了不少",
                ((TextView) row.findViewById(R.id.shop_detail_index_comment_content)).getText().toString());
        assertEquals("测试用户", ((TextView) row.findViewById(R.id.shop_detail_index_comment_username)).getText().toString());
    }

    @Test
    public void settingsKeepThePushSwitchAndShowTheVersion() {
        MainActivity me = meTab();
        SettingActivity settings = tapOpen(me, R.id.me_setting_layout, SettingActivity.class);
        Switch push = settings.findViewById(R.id.sys_setting_push_img);
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("系统更新：当前版本号1.0", text(settings, R.id.sys_setting_update_text));
        settings = tapOpen(me, R.id.me_setting_layout, SettingActivity.class);
        assertFalse(((Switch) settings.findViewById(R.id.sys_setting_push_img)).isChecked());

        About about = tapOpen(me, R.id.me_about_us_layout, About.class);
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }

    @Test
    public void agreementPageLoadsItsUrl() {
        LoginActivity login = tapOpen(meTab(), R.id.me_login_layout, LoginActivity.class);
        tap(login, R.id.no_password_login_tab);
        AgreementActivity agreement = tapOpen(login, R.id.user_agreement, AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.title));
        WebView web = agreement.findViewById(R.id.load_webview);
        assertEquals("http://agreement-host.example/web/agreed", shadowOf(web).getLastLoadedUrl());
    }
}
