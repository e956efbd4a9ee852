package com.misaro.saihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.misaro.saihu.ui.main.DefaultIntro2;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.ui.main.StartActivity;
import com.misaro.saihu.util.PreferenceUtil;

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
        TestSupport.freshBackend();
    }

    @Test
    public void firstStartShowsIntroWhoseButtonOpensMainAndSavesIsFirst() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intro = shadowOf(start).getNextStartedActivity();
        assertEquals(DefaultIntro2.class.getName(), intro.getComponent().getClassName());
        assertTrue(start.isFinishing());

        DefaultIntro2 introScreen = Robolectric.buildActivity(DefaultIntro2.class, intro).setup().get();
        introScreen.findViewById(R.id.intro_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(introScreen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtil.getBoolean("isFirst", true));
    }

    @Test
    public void laterStartOpensMainAfterTwoSecondsWithFourTabs() {
        PreferenceUtil.commitBoolean("isFirst", false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        TextView home = activity.findViewById(R.id.id_tab_weixin_text);
        TextView me = activity.findViewById(R.id.id_tab_setting_text);
        int highlighted = activity.getResources().getColor(R.color.title_bg);
        assertEquals(highlighted, home.getCurrentTextColor());
        assertNotEquals(highlighted, me.getCurrentTextColor());

        activity.findViewById(R.id.id_tab_setting).performClick();
        assertEquals(highlighted, me.getCurrentTextColor());
        assertNotEquals(highlighted, home.getCurrentTextColor());

        // the location stand-in's fix reaches the shops tab
        activity.findViewById(R.id.id_tab_frd).performClick();
        TextView location = activity.findViewById(R.id.my_location_info);
        assertTrue(TestSupport.idleUntil(() -> location.getText().length() > 0
                && BaseApplication.getLocation() != null));
        assertEquals(BaseApplication.getLocation().getAddrStr(), location.getText().toString());
    }
}
