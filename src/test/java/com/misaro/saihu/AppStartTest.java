/*
 * Starts the app at StartActivity under Robolectric and follows it to the main screen. On a first
 * start, control goes through DefaultIntro2, whose button saves isFirst as false. On a later
 * start, MainActivity opens after two seconds of looper time, and its tab labels change color with
 * the selected tab. The last test closes a MainActivity while its Me tab still awaits user info.
 * It uses a weak reference and repeated garbage collection to check that the screen can be
 * collected, then opens a new one and uses its map and Me tab.
 */
package com.misaro.saihu;

import static com.misaro.saihu.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.misaro.saihu.ui.main.DefaultIntro2;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.main.StartActivity;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app from its launcher: intro on the first start, then the main screen with its four tabs.
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    @Test
    public void firstStartShowsIntroWhoseButtonOpensMainAndSavesIsFirst() {
        StartActivity start = open(StartActivity.class);
        // On a first start, the launcher screen hands over to the intro and finishes.
        Intent intro = assertOpens(DefaultIntro2.class, next(start));
        assertTrue(start.isFinishing());

        DefaultIntro2 introScreen = open(DefaultIntro2.class, intro);
        tap(introScreen, R.id.intro_start);
        assertOpens(MainActivity.class, next(introScreen));
        // true is the default read here, so false means the intro saved the flag.
        assertFalse(PreferenceUtil.getBoolean("isFirst", true));
    }

    @Test
    public void laterStartOpensMainAfterTwoSecondsWithFourTabs() {
        // Marks the app as started before, so the intro is skipped.
        PreferenceUtil.commitBoolean("isFirst", false);
        StartActivity start = open(StartActivity.class);
        // Nothing is started before the delay runs out.
        assertEquals(null, next(start));
        // Advances the main looper by two seconds of simulated time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity activity = next(start, MainActivity.class);
        TextView home = activity.findViewById(R.id.id_tab_weixin_text);
        TextView me = activity.findViewById(R.id.id_tab_setting_text);
        // Only the selected tab's label uses the title color: home at first, then Me after the
        // tap.
        int highlighted = activity.getResources().getColor(R.color.title_bg);
        assertEquals(highlighted, home.getCurrentTextColor());
        assertNotEquals(highlighted, me.getCurrentTextColor());

        tap(activity, R.id.id_tab_setting);
        assertEquals(highlighted, me.getCurrentTextColor());
        assertNotEquals(highlighted, home.getCurrentTextColor());

        // the location stand-in's fix reaches the shops tab
        tap(activity, R.id.id_tab_frd);
        TextView location = activity.findViewById(R.id.my_location_info);
        // Waits for both the shown address and the application's stored location, so the
        // comparison below has both.
        until(() -> location.getText().length() > 0 && BaseApplication.getLocation() != null);
        assertEquals(BaseApplication.getLocation().getAddrStr(), location.getText().toString());
    }

    @Test
    public void mainClosedWhileTheMeTabFetchesIsReleasedAndOpenedAgainHasWorkingTabs() {
        signIn();
        // as after a logout and a new login: the Me tab fetches the user's info
        FusionField.userInfo = null;
        dropTabs();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tap(first.get(), R.id.id_tab_setting);
        // Only a weak reference is kept, so the check below can tell whether anything else still
        // holds the closed screen.
        WeakReference<MainActivity> closed = new WeakReference<>(first.get());
        first.pause().stop().destroy();
        // Drops the controller, which also holds the activity.
        first = null;
        // the reply comes after the screen is gone
        until(() -> FusionField.userInfo != null);
        // and nothing keeps the closed screen
        until(() -> {
            // Garbage collection is requested on each poll, since one request may not clear the
            // reference.
            System.gc();
            return closed.get() == null;
        });

        MainActivity again = open(MainActivity.class);
        tap(again, R.id.id_tab_frd);
        tap(again, R.id.show_shop_in_map);
        BaiduMap map = ((MapView) again.findViewById(R.id.bmapView)).getMap();
        // Once the shops arrive, three markers are drawn, and each one has a bitmap icon.
        until(() -> map.getMarkers().size() == 3);
        assertNotNull(map.getMarkers().get(0).getIcon().getBitmap());
        tap(again, R.id.id_tab_setting);
        // The new screen fetches and shows the nickname again.
        until(() -> "测试用户".equals(text(again, R.id.me_nickname)));
        assertTrue(again.findViewById(R.id.me_logout_layout).isShown());
    }
}
