/*
 * Exercises the user page, UserInfoActivity, and the fans, follows, blacklist and report screens
 * it opens, with "我自己" acting on "小明"'s page. hisPage creates both users, logs in as the first
 * through the "userid" preference and opens the second's page, so every test must call it before
 * it uses me or he. Actions go through real taps. The tests then wait on labels, toasts or list
 * counts and check backend.state, where follows and blocks are kept as "source target" uuid
 * strings. backendDown makes the calls fail, so the tests can check that spinners and progress
 * views still close. A second UserInfoActivity started without a target extra serves as my own
 * page.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.backendDown;
import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pull;
import static cn.briveto.fun.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.FansActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    final Backend backend = AppRun.backend();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by hisPage and null until it runs.
     */
    State.User me, he;

    @Test
    public void followBlockAndReportFromTheUserPage() {
        UserInfoActivity page = hisPage();
        TextView follow = followLabel(page);
        follow.performClick();
        // Success is read from the label's text switching to me_attok and then confirmed in the
        // backend state.
        AppRun.waitUntil("followed", () -> page.getString(R.string.me_attok).equals(follow.getText().toString()));
        assertTrue(backend.state.follows(me.uuid, he.uuid));
        page.findViewById(R.id.me_scroll_fans).performClick();
        // AppRun.next hands over the activity that the last tap started.
        Activity fans = AppRun.next();
        AppRun.waitUntil("me among his fans", () -> shows(fans, "我自己"));
        // Without a target_user_uuid extra, the page shows the logged-in user's own profile.
        UserInfoActivity mine = AppRun.start(new Intent(app, UserInfoActivity.class));
        mine.findViewById(R.id.me_scroll_att).performClick();
        Activity follows = AppRun.next();
        AppRun.waitUntil("him among my follows", () -> shows(follows, "小明"));

        more(page, "屏蔽此人");
        // Blocking asks for confirmation first, and the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The app records blocked uuids in FunApplication.jsonList, so the appearance of his uuid
        // there marks the end of the block call.
        AppRun.waitUntil("blocked", () -> FunApplication.jsonList.contains(he.uuid));
        assertTrue(backend.state.blocked(me.uuid, he.uuid));
        mine.findViewById(R.id.me_scroll_set).performClick();
        AppRun.next().findViewById(R.id.rl_set_blacklist).performClick();
        Activity blacklist = AppRun.next();
        AppRun.waitUntil("him in my blacklist", () -> shows(blacklist, "小明"));

        more(page, "举报");
        Activity report = AppRun.next();
        // report_reason_ad is expected to send the reason text "广告骚扰", which is checked below
        // together with both uuids.
        report.findViewById(R.id.report_reason_ad).performClick();
        report.findViewById(R.id.report_submit_button).performClick();
        AppRun.waitUntil("report stored", () -> backend.reports().size() == 1);
        JsonObject r = backend.reports().get(0);
        assertEquals(he.uuid, r.get("target_user_uuid").getAsString());
        assertEquals(me.uuid, r.get("user_uuid").getAsString());
        assertEquals("广告骚扰", r.get("reason").getAsString());
    }

    /** A refused follow leaves the label and the state as they were, so the next tap follows again. */
    @Test
    public void aRefusedFollowChangesNothing() {
        UserInfoActivity page = hisPage();
        TextView follow = followLabel(page);
        // He now blocks me, so ConcernHandler.addAttention answers with an error code instead of
        // storing the follow, and the page must show its failure toast.
        backend.state.blocks.add(he.uuid + " " + me.uuid);
        follow.performClick();
        AppRun.waitUntil("refusal", () -> "增加关注失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the label must still offer to follow.
        assertEquals(page.getString(R.string.me_addatt), follow.getText().toString());
        backend.state.blocks.clear();
        long t = System.nanoTime();
        // The page ignores a tap that comes too soon after the previous one, so more than 2.2 s of
        // real time passes before the retry.
        AppRun.waitUntil("double-click guard", () -> System.nanoTime() - t > 2_200_000_000L);
        // Forgets the dialogs from earlier steps, so the null check below sees only what the
        // second tap opened.
        ShadowAlertDialog.reset();
        follow.performClick();
        AppRun.waitUntil("followed", () -> backend.state.follows(me.uuid, he.uuid));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Every fan's row shows its own text, avatar or not; the page's and the lists' spinners close when the network fails. */
    @Test
    public void theListsShowEveryUserAndCloseTheirSpinnersOnFailure() throws Exception {
        UserInfoActivity page = hisPage();
        UserInfoActivity mine = AppRun.start(new Intent(app, UserInfoActivity.class));
        AppRun.waitUntil("my page", () -> "我自己".equals(String.valueOf(mine.getSupportActionBar().getTitle())));
        State.User noHead = backend.addUser("13800000003", "pw", "无头像");
        noHead.head = "";
        // Gives him two fans, one with an empty head and one with an avatar, and each of their
        // rows must show its own nickname.
        backend.state.follows.add(noHead.uuid + " " + he.uuid);
        backend.state.follows.add(me.uuid + " " + he.uuid);
        page.findViewById(R.id.me_scroll_fans).performClick();
        FansActivity fans = AppRun.next();
        AppRun.waitUntil("both fans", () -> shows(fans, "我自己") && shows(fans, "无头像"));
        PullToRefreshListView list = fans.findViewById(R.id.fans_listview);
        backendDown(() -> {
            PullToRefreshScrollView scroll = page.findViewById(R.id.activity_me_scroll);
            // false pulls down from the top to refresh; with the backend down, the page's spinner
            // must still close and the page must stay visible.
            pull(scroll, false);
            AppRun.waitUntil("page spinner closed", () -> !scroll.isRefreshing());
            assertTrue(scroll.isShown());
            pull(list, false);
            // Checked at once, so that the wait below proves the spinner opened and then closed,
            // not merely that it never opened.
            assertTrue(list.isRefreshing());
            AppRun.waitUntil("spinner closed", () -> !list.isRefreshing());
            // Each list opened while the backend is down must hide its progress view after its
            // first load fails; the settings screen is passed through on the way to the blacklist.
            page.findViewById(R.id.me_scroll_fans).performClick();
            BaseActivity failed = AppRun.next();
            mine.findViewById(R.id.me_scroll_att).performClick();
            BaseActivity att = AppRun.next();
            mine.findViewById(R.id.me_scroll_set).performClick();
            AppRun.next().findViewById(R.id.rl_set_blacklist).performClick();
            BaseActivity black = AppRun.next();
            AppRun.waitUntil("progress closed", () -> !failed.isShowProgressView() && !att.isShowProgressView() && !black.isShowProgressView());
        });
    }

    /** Each opening of his fans and of my follows starts at page 1, so its first pull-up brings the 11th row. */
    @Test
    public void everyOpeningOfTheListsPullsUpItsSecondPage() {
        UserInfoActivity page = hisPage();
        UserInfoActivity mine = AppRun.start(new Intent(app, UserInfoActivity.class));
        backend.state.follows.add(me.uuid + " " + he.uuid);
        // Worked through: me follows he and all PAGE new users, and each new user follows he, so
        // his fans and my follows each hold PAGE + 1 users. Page 1 shows PAGE of them and page 2
        // only one.
        for (int i = 0; i < State.PAGE; i++) {
            State.User u = backend.addUser("1390000000" + i, "pw", "u" + i);
            backend.state.follows.add(u.uuid + " " + he.uuid);
            backend.state.follows.add(me.uuid + " " + u.uuid);
        }
        for (int i = 0; i < 4; i++) {
            // Even rounds open his fans and odd rounds my follows, so each list is opened twice,
            // and the second opening must start again from page 1.
            AppRun.tap(i % 2 == 0 ? page.findViewById(R.id.me_scroll_fans) : mine.findViewById(R.id.me_scroll_att));
            PullToRefreshListView ptr = AppRun.<Activity>next().findViewById(R.id.fans_listview);
            ListView l = ptr.getRefreshableView();
            // getCount counts two entries besides the backend's rows, so PAGE + 2 means a full
            // first page and PAGE + 3 adds the single row of page 2.
            AppRun.waitUntil("page 1", () -> l.getCount() == State.PAGE + 2);
            // The list is scrolled to its last entry and laid out before pull(ptr, true), which
            // pulls up from the end of the list.
            l.setSelection(l.getCount() - 1);
            AppRun.waitUntil("the layout", () -> !l.isLayoutRequested());
            pull(ptr, true);
            AppRun.waitUntil("page 2", () -> l.getCount() == State.PAGE + 3);
        }
    }

    /**
     * Creates the two users afresh, logs in as me and opens his page, returning only once the
     * follow label reads me_addatt.
     */
    private UserInfoActivity hisPage() {
        me = backend.addUser("13800000001", "pw", "我自己");
        he = backend.addUser("13800000002", "pw", "小明");
        SharedPrefsUtils.setStringPreference(app, "userid", me.uuid);
        UserInfoActivity page = AppRun.start(new Intent(app, UserInfoActivity.class).putExtra("target_user_uuid", he.uuid));
        TextView follow = followLabel(page);
        // The page asks for the person at creation and again at resume: both answers are in before a tap.
        AppRun.waitUntil("follow label", () -> page.getString(R.string.me_addatt).equals(follow.getText().toString()) && AppRun.settled());
        return page;
    }

    /**
     * The follow label is the view with id me_tv_nickname inside the action bar's custom view.
     */
    private static TextView followLabel(UserInfoActivity page) {
        return page.getSupportActionBar().getCustomView().findViewById(R.id.me_tv_nickname);
    }

    /**
     * Opens the more action sheet and taps the entry whose text matches, searched for by text
     * across the whole window's decor view.
     */
    private static void more(UserInfoActivity page, String entry) {
        page.findViewById(R.id.me_scroll_more).performClick();
        AppRun.waitUntil("action sheet", () -> shows(page, entry));
        find(page.getWindow().getDecorView(), entry).performClick();
    }
}
