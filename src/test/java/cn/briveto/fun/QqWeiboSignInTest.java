/*
 * Signs up through a QQ or Sina Weibo account the backend has never seen, then checks that signing
 * in again with the same account logs straight in. Platform.giveAccount sets what the platform
 * button will report. The shared helper walks through launcher, guide, login, the platform button,
 * the registration screen and the profile form, then logs out and signs in again. It returns the
 * single user, so each test can check the stored ids, nickname, sex and location.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.account.RegisterActivity;
import cn.sharesdk.framework.Platform;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QqWeiboSignInTest {
    final Backend backend = AppRun.backend();

    /** Launcher, guide, 登录, the platform's button with an account the backend doesn't know, 跳过, 完成; then after logout the same button again. */
    private State.User signUpFromTheLauncherAndComeBack(String platform, String id, HashMap<String, Object> account, int button, String prefilled) {
        Platform.giveAccount(platform, id, account);
        AppRun.start(AppRun.launcherIntent());
        AppRun.next().findViewById(R.id.guide_login_button).performClick();
        AppRun.next().findViewById(button).performClick();
        AppCompatActivity two = AppRun.next();
        two.getSupportActionBar().getCustomView().findViewById(R.id.me_tv_nickname).performClick();
        Activity mean = AppRun.next();
        EditText nickname = mean.findViewById(R.id.edit_nice);
        // The form opens with the platform's nickname filled in. The test replaces it so the
        // stored nick can be told apart from the platform one.
        assertEquals(prefilled, nickname.getText().toString());
        nickname.setText("Ann");
        mean.findViewById(R.id.means_but).performClick();
        BaseActivity home = AppRun.next();
        assertEquals(HomeActivity.class, home.getClass());
        // The backend is emptied in TestFunApplication.onCreate and nothing here adds a user, so
        // the first value is the one just signed up; the size check below proves it is the only
        // one.
        State.User u = backend.state.users.values().iterator().next();
        assertEquals(u.uuid, SharedPrefsUtils.getStringPreference(home, "userid"));

        // After logout the guide comes next. The same account must now lead straight to Home with
        // no second registration: the user count stays 1 and the stored id is unchanged.
        home.exitLogin();
        AppRun.next().findViewById(R.id.guide_login_button).performClick();
        AppRun.next().findViewById(button).performClick();
        assertEquals(HomeActivity.class, AppRun.next().getClass());
        assertEquals(1, backend.state.users.size());
        assertEquals(u.uuid, SharedPrefsUtils.getStringPreference(home, "userid"));
        return u;
    }

    @Test
    public void aNewQqAccountSignsUpWithTheTypedNicknameAndNextTimeLogsStraightIn() {
        HashMap<String, Object> qq = new HashMap<>();
        qq.put("nickname", "QQ Ann");
        qq.put("figureurl_qq_2", State.PIC_HOST + "/cdn/qq_ann");
        qq.put("gender", "女");
        qq.put("province", "广东");
        qq.put("city", "广州");
        State.User u = signUpFromTheLauncherAndComeBack("QQ", "qq-openid-1", qq, R.id.login_qq_button, "QQ Ann");
        // Expected values: the platform id kept as qqId, the typed "Ann" rather than "QQ Ann", sex
        // 1 from gender "女", and the location built from province and city.
        assertEquals("qq-openid-1 Ann 1 广东 广州", u.qqId + " " + u.nick + " " + u.sex + " " + u.location);
    }

    @Test
    public void withNoWeiboAccountTheSignInToastsAndANewWeiboAccountSignsUpFromTheLauncher() {
        // A null id and account make the Weibo sign-in fail first; the same test then gives an
        // account and goes through the full sign-up.
        Platform.giveAccount("SinaWeibo", null, null);
        Activity register = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        register.findViewById(R.id.login_sina_button).performClick();
        Activity login = AppRun.next();
        // The toast is waited for on the activity the Sina button opened, and compared against
        // that activity's own login_fail string.
        AppRun.waitUntil("login_fail", () -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));

        HashMap<String, Object> weibo = new HashMap<>();
        weibo.put("idstr", "wb-1");
        weibo.put("name", "wei");
        weibo.put("screen_name", "Wei Ann");
        weibo.put("province", "44");
        weibo.put("city", "1");
        weibo.put("location", "广东 广州");
        weibo.put("avatar_hd", State.PIC_HOST + "/cdn/wei_ann");
        weibo.put("gender", "f");
        State.User u = signUpFromTheLauncherAndComeBack("SinaWeibo", "wb-1", weibo, R.id.login_sina_button, "Wei Ann");
        // Gender "f" is expected to be stored as sex 1, the same value a female QQ account gets.
        assertEquals("wb-1 Ann 1 广东 广州", u.weiboId + " " + u.nick + " " + u.sex + " " + u.location);
    }
}
