/*
 * Runs the resets before super.onCreate, so anything FunApplication's start-up reads from these
 * static fields already sees the new values. A failed reflective lookup becomes an AssertionError,
 * which fails the test at application start.
 */
package cn.briveto.fun;

import android.support.v4.content.LocalBroadcastManager;

import cn.briveto.fun.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The host's part before the app starts, as in a new process: the replacement backend comes up, empty, the
 * process-wide EventBus and LocalBroadcastManager are new and no click is remembered (the JVM outlives each test),
 * and FunApplication then runs as it is.
 */
public class TestFunApplication extends FunApplication {
    @Override
    public void onCreate() {
        AppRun.backend().reset();
        try {
            reset(EventBus.class, "defaultInstance", null);
            reset(LocalBroadcastManager.class, "mInstance", null);
            // Half of Long.MIN_VALUE leaves headroom. A clock reading near 0 minus this value is
            // about 4.6e18 and still fits in a long, whereas 0 minus Long.MIN_VALUE itself would
            // wrap to a negative number.
            reset(CommonUtils.class, "lastClickTime", Long.MIN_VALUE / 2); // the host clock starts near 0
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    /**
     * Sets a static field, private or not, to the given value; the null receiver in set only works
     * for static fields.
     */
    private static void reset(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
