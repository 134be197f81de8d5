package cn.briveto.fun;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The host's part before the app starts, as in a new process: the replacement backend comes up, empty, EventBus's
 * default instance is new (the JVM outlives each test), and FunApplication then runs as it is.
 */
public class TestFunApplication extends FunApplication {
    @Override
    public void onCreate() {
        AppRun.backend().reset();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
