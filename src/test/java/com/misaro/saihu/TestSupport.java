package com.misaro.saihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.model.City;
import com.misaro.saihu.model.ShoppingcartItem;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.ui.main.MainActivity;
import com.misaro.saihu.util.FusionField;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import saihu.backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in fresh from its seed, the app's statics as in a new
 * process, screens opened and closed, a user's taps, and running the main looper until a screen shows what
 * it waits for.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The stand-in back to its seed, and the app's in-memory state as at a fresh start: statics outlive a
     * test, so the last location fix, xUtils' last click time and MainActivity's shared tabs (newInstance),
     * tied to a main screen an earlier test left, go too.
     */
    public static void freshBackend() {
        BackendServer.startOnce();
        BackendServer.reset();
        FusionField.userInfo = new UserInfo();
        FusionField.discountArray = null;
        FusionField.currentCity = new City();
        BaseApplication.setBdLocation(null);
        cart().clear();
        noLastClick();
        dropTabs();
        opened.clear();
    }

    /** Signs the seeded user in through UserManager and fetches the user's info. */
    public static void signIn() {
        UserManager.getInstance().userLogin(PHONE, PASSWORD, null);
        idleUntil(() -> !FusionField.token.isEmpty());
        UserManager.getInstance().getUserInfo(PHONE, null);
        idleUntil(() -> PHONE.equals(FusionField.userInfo.phone));
    }

    /**
     * Runs the main looper, its clock going on as time passes, until the condition holds (five seconds at most);
     * a condition that throws meanwhile (a screen not ready, such as a slider without slides) does not hold yet.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // asked again; the last ask below lets it through
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    static void until(BooleanSupplier condition) {
        assertTrue(idleUntil(condition));
    }

    static void setStatic(String type, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** xUtils drops an @Event click within 300 ms of the last one; a user's taps are further apart than a test's. */
    static void noLastClick() {
        setStatic("org.xutils.view.EventListenerManager$DynamicHandler", "lastClickTime", 0L);
    }

    /** MainActivity's tabs are shared instances (newInstance): a new process starts without them. */
    static void dropTabs() {
        for (String tab : new String[] {"main.MainFragment", "maintain.MaintainShopFragment",
                "shoppingcart.ShoppingCartFragment", "user.MeFragment"}) {
            setStatic("com.misaro.saihu.ui." + tab, "fragment", null);
        }
    }

    // ---- screens

    /** The screen built and shown; closeAll ends it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent it) {
        try {
            return open((Class<T>) Class.forName(it.getComponent().getClassName()), it);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start, its tabs new. */
    static MainActivity main() {
        dropTabs();
        return open(MainActivity.class);
    }

    /** The screen goes to the background and comes back. */
    static void pauseResume(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                c.pause().resume();
                return;
            }
        }
        throw new AssertionError("not opened: " + a);
    }

    /** Ends every screen opened since the test began, as leaving the app would. */
    static void closeAll() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
    }

    /** Hands the result of `done`, once it finishes, back to `from`, which started it for a result. */
    static void back(Activity from, Activity done) {
        until(done::isFinishing);
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent assertOpens(Class<?> screen, Intent it) {
        assertNotNull("nothing started, " + screen.getSimpleName() + " expected", it);
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return it;
    }

    /** The screen `from` started, which must be a type, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, assertOpens(type, next(from)));
    }

    static <T extends Activity> T tapOpen(Activity a, int id, Class<T> type) {
        tap(a, id);
        return next(a, type);
    }

    static ArrayList<ShoppingcartItem> cart() {
        return CarManager.getInstance().getShoppingCart();
    }

    static View popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    // ---- a user's taps and what the screens show

    static void tap(View v) {
        noLastClick();
        assertTrue(v.performClick());
        noLastClick();
    }

    static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("a user can tap it", v.isShown() && v.isEnabled());
        tap(v);
    }

    /** Taps the view, then waits until the screen shows the toast. */
    static void tapToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        tap(a, id);
        waitToast(toast);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The bar of five stars in root fills as many as the score. */
    static void assertStars(View root, int id, float score) {
        RatingBar bar = root.findViewById(id);
        assertEquals(5, bar.getNumStars());
        assertEquals(score, bar.getRating(), 0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        assertTrue("toast \"" + text + "\", was " + toast(), idleUntil(() -> text.equals(toast())));
    }

    /** Waits for the list's rows, lays them out and returns row pos. */
    static View row(AbsListView list, int pos) {
        assertTrue("no row " + pos, idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos));
        shadowOf(list).populateItems();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static void pick(AbsListView list, int pos) {
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
    }

    /** Taps the list's row pos; returns what the screen started. */
    static Intent tap(Activity a, AbsListView list, int pos) {
        pick(list, pos);
        return next(a);
    }

    static Intent tap(Activity a, int listId, int pos) {
        return tap(a, (AbsListView) a.findViewById(listId), pos);
    }
}
