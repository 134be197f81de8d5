/*
 * Drives the Settings screen, reached from Home through the user's own page, and checks logout,
 * the sound switch and the push switch. openSettings stores a user so the launcher goes to Home,
 * and returns the Settings activity. It keeps that HomeActivity in a field because the sound test
 * clicks Home's camera button later. Each test reads its results from shared preferences,
 * Robolectric shadows or the static JPushInterface.stopped flag.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.CompoundButton;

import backend.Backend;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.SettingActivity;
import cn.briveto.fun.ui.account.GuideActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Backend backend = AppRun.backend();
    HomeActivity home;

    /** Home, then one's own page, then Settings, for a stored user. */
    private SettingActivity openSettings() {
        // Storing the user id before launch is what makes the launcher open Home rather than the
        // guide.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", backend.addUser("13800000002", "secret", "me").uuid);
        AppRun.start(AppRun.launcherIntent());
        home = AppRun.next();
        home.getSupportActionBar().getCustomView().findViewById(R.id.main_ib_me).performClick();
        UserInfoActivity me = AppRun.next();
        me.findViewById(R.id.me_scroll_set).performClick();
        return AppRun.next();
    }

    @Test
    public void logoutFromSettingsLandsOnTheGuideAndTheNextLaunchShowsItAgain() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_set_exit).performClick();
        // The negative button of the confirmation dialog is the one that logs out here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(GuideActivity.class, AppRun.next().getClass());
        assertTrue(settings.isFinishing());
        // The stored id reads back as empty, and the relaunch below checks that this state sends
        // the app to the guide.
        assertEquals("", SharedPrefsUtils.getStringPreference(settings, "userid"));
        AppRun.start(AppRun.launcherIntent());
        assertEquals(GuideActivity.class, AppRun.next().getClass());
    }

    @Test
    public void theSoundSwitchIsSavedAndSilencesTheCamera() throws Exception {
        SettingActivity settings = openSettings();
        View camera = home.getSupportActionBar().getCustomView().findViewById(R.id.main_ib_camera);
        // The SoundPool is private to HomeActivity, so reflection fetches it in order to get its
        // Robolectric shadow, which records played resources.
        Field sp = HomeActivity.class.getDeclaredField("sp");
        sp.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) sp.get(home));
        camera.performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.camerabtntouch));
        // Clears the record so the final check sees only plays made after the switch is turned
        // off.
        pool.clearPlayed();
        CompoundButton sounds = settings.findViewById(R.id.SwitchButton_sounds);
        assertTrue(sounds.isChecked());
        sounds.performClick();
        // With true as the default, this reads false only if the switch actually wrote false.
        assertFalse(SharedPrefsUtils.getBooleanPreference(settings, "sounds", true));
        // A fresh Settings started from the same intent must read the switch state back from
        // preferences.
        SettingActivity again = AppRun.start(settings.getIntent());
        assertFalse(((CompoundButton) again.findViewById(R.id.SwitchButton_sounds)).isChecked());
        camera.performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.camerabtntouch));
    }

    @Test
    public void thePushSwitchStopsPushAndTheNextStartKeepsItStopped() {
        SettingActivity settings = openSettings();
        CompoundButton push = settings.findViewById(R.id.SwitchButton_jpush);
        assertFalse(JPushInterface.stopped);
        push.performClick();
        assertTrue(JPushInterface.stopped);
        RuntimeEnvironment.getApplication().onCreate(); // the next start of the app's process
        // Running onCreate again also empties the backend through TestFunApplication. The flag
        // staying true shows a new start keeps push stopped while the setting is off.
        assertTrue(JPushInterface.stopped);
        // Toggling back resumes push, so the switch works in both directions.
        push.performClick();
        assertFalse(JPushInterface.stopped);
    }
}
