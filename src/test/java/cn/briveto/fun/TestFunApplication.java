package cn.briveto.fun;

import android.support.v4.content.LocalBroadcastManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The host's part before the app starts, as in a new process: the replacement backend comes up, empty, the
 * process-wide EventBus and LocalBroadcastManager are new (the JVM outlives each test), and FunApplication then runs
 * as it is.
 */
public class TestFunApplication extends FunApplication {
    @Override
    public void onCreate() {
        AppRun.backend().reset();
        try {
            forget(EventBus.class, "defaultInstance");
            forget(LocalBroadcastManager.class, "mInstance");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> c, String instance) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(instance);
        field.setAccessible(true);
        field.set(null, null);
    }
}
