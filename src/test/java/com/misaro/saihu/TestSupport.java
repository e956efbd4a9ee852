package com.misaro.saihu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misaro.saihu.manager.CarManager;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.util.FusionField;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import saihu.backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in fresh from its seed, and running the main
 * looper until a screen shows what it waits for.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    /** The stand-in back to its seed, and the app's in-memory state as at a fresh start. */
    public static void freshBackend() {
        BackendServer.startOnce();
        BackendServer.reset();
        FusionField.userInfo = new UserInfo();
        FusionField.discountArray = null;
        CarManager.getInstance().getShoppingCart().clear();
    }

    /** Signs the seeded user in through UserManager and fetches the user's info. */
    public static void signIn() {
        UserManager.getInstance().userLogin(PHONE, PASSWORD, null);
        idleUntil(() -> !FusionField.token.isEmpty());
        UserManager.getInstance().getUserInfo(PHONE, null);
        idleUntil(() -> PHONE.equals(FusionField.userInfo.phone));
    }

    /** Runs the main looper, its clock going on as time passes, until the condition holds (five seconds at most). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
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
}
