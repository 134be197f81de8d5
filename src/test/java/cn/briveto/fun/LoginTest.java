/*
 * Tests login and password reset through LoginNewActivity under Robolectric, with accounts seeded
 * into AppRun's backend. A login counts as successful when HomeActivity is the next started
 * activity and the user's uuid and nickname are stored in shared preferences. A login counts as
 * refused when its exact toast appears or no activity starts. type() fills the phone and password
 * fields and presses login. assertToast() clears the toast shadow first, so a leftover toast with
 * the same text cannot satisfy its wait.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.StringUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.account.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The account the tests log in to successfully. The refusal tests use separate numbers for the
     * special accounts.
     */
    static final String CELL = "13800000003";
    final Backend backend = AppRun.backend();

    @Test
    public void aUserTheBackendHoldsLogsInAndReachesHome() {
        State.User u = backend.addUser(CELL, "secret1", "Dee");
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
        type(login, CELL, "secret1");
        // AppRun.next() returns the activity the app started next, so the class check proves the
        // login moved on to home.
        assertEquals(HomeActivity.class, AppRun.next().getClass());
        assertEquals(u.uuid, SharedPrefsUtils.getStringPreference(login, "userid"));
        assertEquals("Dee", SharedPrefsUtils.getStringPreference(login, "nick_name"));
    }

    @Test
    public void emptyFieldsWrongPasswordBlockedUserAndServerErrorsDoNotLogIn() {
        backend.addUser(CELL, "secret1", "Dee");
        // The banned flag makes this account the blocked-user case.
        backend.addUser("13800000004", "secret1", "Eve").banned = true;
        // A null password puts an unusable record in the backend, which is used for the
        // server-error case.
        backend.addUser("13800000005", "secret1", "Fay").pswd = null; // the server fails on this record: 9000004
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
        // All four checks reuse one login screen. Each resets the toast shadow, so the order of
        // the checks does not matter.
        assertToast(login, "", "secret1", "手机不能为空");
        assertToast(login, CELL, "", "密码不能为空");
        assertToast(login, CELL, "secret2", "用户名和密码不正确");
        assertToast(login, "13800000004", "secret1", "该用户已经被屏蔽");
        type(login, "13800000005", "secret1");
        // A null result means no activity started within the timeout given, so the server error
        // kept the user on the login screen.
        assertNull(AppRun.next(3000));
        // No uuid is stored, so the failed attempt left no logged-in user behind.
        assertTrue(StringUtils.isEmpty(SharedPrefsUtils.getStringPreference(login, "userid")));
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
        State.User u = backend.addUser(CELL, "secret1", "Dee");
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class));
        // The reset runs over three screens: one for the number, one for the code and new
        // password, and then login again.
        login.findViewById(R.id.forget_password_textview).performClick();
        Activity two = AppRun.next();
        // Cleared so that the wait below can only match the toast from this click.
        ShadowToast.reset();
        ((EditText) two.findViewById(R.id.phonenum_edittext)).setText("13800000009");
        two.findViewById(R.id.next_step_button).performClick();
        AppRun.waitUntil("unknown number", () -> "手机号不存在，请检查号码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) two.findViewById(R.id.phonenum_edittext)).setText(CELL);
        two.findViewById(R.id.next_step_button).performClick();
        Activity three = AppRun.next();
        ((EditText) three.findViewById(R.id.phone_edittext)).setText(backend.lastVerifyCode(CELL));
        ((EditText) three.findViewById(R.id.edti_pass)).setText("secret2");
        three.findViewById(R.id.next_treestep_button).performClick();
        // A completed reset opens a fresh login screen, and its success toast is the latest one.
        Activity again = AppRun.next();
        assertEquals("修改密码成功！！", ShadowToast.getTextOfLatestToast());
        type(again, CELL, "secret2");
        assertEquals(HomeActivity.class, AppRun.next().getClass());
        // Shared preferences are app-wide, so reading through the first login activity sees what
        // the second login stored.
        assertEquals(u.uuid, SharedPrefsUtils.getStringPreference(login, "userid"));
    }

    /**
     * Fills both fields and presses login. Nothing is waited for here, so callers poll for the
     * outcome themselves.
     */
    private static void type(Activity login, String cell, String password) {
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(cell);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Resets the toast shadow, submits, and waits until the latest toast is exactly `text`.
     */
    private static void assertToast(Activity login, String cell, String password, String text) {
        ShadowToast.reset();
        type(login, cell, password);
        AppRun.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
