package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Backend;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.account.GuideActivity;
import cn.briveto.fun.ui.account.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    final Backend backend = AppRun.backend();

    @Test
    public void firstLaunchShowsTheGuideAndStoresTheExpressionData() {
        Activity splash = AppRun.start(AppRun.launcherIntent());
        assertEquals(GuideActivity.class, AppRun.next().getClass());
        AppRun.waitUntil("expression data", () -> !"".equals(SharedPrefsUtils.getStringPreference(splash, "expressionData")));
        assertEquals(backend.state.expressionVersion, SharedPrefsUtils.getIntegerPreference(splash, "expressionVersion", 0));
    }
}
