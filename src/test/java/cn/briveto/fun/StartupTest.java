/*
 * Checks where a launch ends up: the guide on first launch or when logged out, Home when a user id
 * is stored, and a picture's detail screen when a link with picid is opened. Each test starts from
 * the launcher intent and reads the following activities with AppRun.next. State comes only from
 * shared preferences and the backend, which TestFunApplication empties for each run.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.ui.account.GuideActivity;
import cn.briveto.fun.ui.account.LoginNewActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    final Backend backend = AppRun.backend();

    @Test
    public void firstLaunchShowsTheGuideAndStoresTheExpressionData() {
        Activity splash = AppRun.start(AppRun.launcherIntent());
        assertEquals(GuideActivity.class, AppRun.next().getClass());
        // The splash serves only as a Context for reading preferences. The wait ends once
        // expressionData is no longer empty; then the stored version must equal the backend's,
        // with 0 as the default if nothing was stored.
        AppRun.waitUntil("expression data", () -> !"".equals(SharedPrefsUtils.getStringPreference(splash, "expressionData")));
        assertEquals(backend.state.expressionVersion, SharedPrefsUtils.getIntegerPreference(splash, "expressionVersion", 0));
    }

    @Test
    public void theGuideLeadsToLoginAndALoggedOutLaunchShowsTheGuideAgain() {
        AppRun.start(AppRun.launcherIntent());
        GuideActivity guide = AppRun.next();
        guide.findViewById(R.id.guide_login_button).performClick();
        assertEquals(LoginNewActivity.class, AppRun.next().getClass());
        // Reaching login stored no user, so launching again must still show the guide.
        AppRun.start(AppRun.launcherIntent());
        assertEquals(GuideActivity.class, AppRun.next().getClass());
    }

    @Test
    public void aStoredUserGoesHomeAndAPicidLinkOpensThePicture() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        String pic = backend.addPicture(me.uuid).uuid;
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        AppRun.start(AppRun.launcherIntent());
        HomeActivity home = AppRun.next();
        // A stored, known user must reach Home with no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, home.getPager().getAdapter().getCount());

        Intent link = AppRun.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("fun://cn.briveto.fun?picid=" + pic));
        AppRun.start(link);
        assertEquals(HomeActivity.class, AppRun.next().getClass());
        DetailedActivity detail = AppRun.next();
        // The detail list's first item is read at once, with no wait, and must be the linked
        // picture.
        JsonObject item = (JsonObject) ((ListView) detail.findViewById(R.id.detailed_listview)).getAdapter().getItem(0);
        assertEquals(pic, item.get("pic_uuid").getAsString());
    }
}
