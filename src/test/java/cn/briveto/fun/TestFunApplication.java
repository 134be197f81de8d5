package cn.briveto.fun;

/** The host's part before the app starts: the replacement backend comes up, empty, and FunApplication then runs as it is. */
public class TestFunApplication extends FunApplication {
    @Override
    public void onCreate() {
        AppRun.backend().reset();
        super.onCreate();
    }
}
