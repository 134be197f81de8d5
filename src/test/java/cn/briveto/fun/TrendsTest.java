/*
 * End-to-end tests of the trends tab and the lists it leads to: likes, comments, letters and new
 * fans. Each test first has another user act on the signed-in user through call(), which posts one
 * request and waits for its answer. It then stores the signed-in id, opens Home or a list
 * activity, and waits until the rows show the expected text. Outages run inside backendDown, and
 * rows() counts trend rows by subtracting headers, footers and a fixed 5 entries from the list
 * count.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.backendDown;
import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pace;
import static cn.briveto.fun.AppRun.pull;
import static cn.briveto.fun.AppRun.shows;
import static cn.briveto.fun.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.http.BaseAsyncHttpResponseHandler;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.CommentActivty;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.LetterActivity;
import cn.briveto.fun.ui.LikeActivty;
import cn.briveto.fun.ui.NewFansActivity;
import cn.briveto.fun.ui.TrendsLetterlistActiviet;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {
    final Backend backend = AppRun.backend();

    @Test
    public void eachTrendsListShowsWhatAnotherUserDidToMe() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        State.Pic pic = backend.addPicture(me.uuid);
        // Each of the four calls leaves one item for one list: a like, a comment, a follow and a
        // letter, all from fan to me.
        call("PicHandler.addFavorite", "user_uuid", fan.uuid, "pic_uuid", pic.uuid);
        call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", pic.uuid, "target_user_uuid", me.uuid,
                "comment", Base64.encodeToString("nice".getBytes("UTF-8"), Base64.DEFAULT));
        call("ConcernHandler.addAttention", "user_uuid", fan.uuid, "target_user_uuid", me.uuid);
        call("MessageHandler.sendMessage", "user_uuid", fan.uuid, "target_user_uuid", me.uuid,
                "message", Base64.encodeToString("hello".getBytes("UTF-8"), Base64.DEFAULT));
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);

        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The trends tab is found by its label, and v_action_guide is tapped before the trends
        // list is read.
        find(home.getWindow().getDecorView(), "动态").performClick();
        tap(home.findViewById(R.id.v_action_guide));
        ListView trends = home.findViewById(R.id.Trends_listview).findViewById(android.R.id.list);
        // The comment row shows the commenter and how many people took part, here one.
        AppRun.waitUntil("my picture's comment in the trends", () -> shows(trends, "fan 1人参与了讨论"));

        int[] rowsAt = {4, 2, 3, 5}; // the likes first: the letter from the same user is kept all the same
        Class<?>[] lists = {LikeActivty.class, CommentActivty.class, TrendsLetterlistActiviet.class, NewFansActivity.class};
        String[] texts = {"fan", "nice", "hello", "fan"};
        Class<?>[] opens = {DetailedActivity.class, DetailedActivity.class, LetterActivity.class, UserInfoActivity.class};
        // For each list: click its entry row in the trends and expect exactly one row showing the
        // other user's action, with the spinner stopped. Then click that row and expect the screen
        // it opens.
        for (int i = 0; i < lists.length; i++) {
            pace();
            // performItemClick gets the row's visible child, its position, and the same number as
            // its id.
            trends.performItemClick(trends.getChildAt(rowsAt[i]), rowsAt[i], rowsAt[i]);
            Activity list = AppRun.next();
            assertEquals(lists[i], list.getClass());
            ListView rows = list.findViewById(R.id.activty_listview);
            String text = texts[i];
            AppRun.waitUntil(text + " in " + list.getClass().getSimpleName(), () -> rows.getCount() == 1 && shows(rows, text));
            View spinner = list.findViewById(R.id.msg_textview);
            // msg_textview may be absent from a list's layout, so null counts as stopped, just as
            // a hidden view does.
            assertTrue(spinner == null || !spinner.isShown());
            pace();
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            assertEquals(opens[i], AppRun.next().getClass());
        }
        pace();
        // Row 6, past the four list entries clicked above, is expected to open a picture's detail
        // screen.
        trends.performItemClick(trends.getChildAt(6), 6, 6);
        assertEquals(DetailedActivity.class, AppRun.next().getClass());
    }

    @Test
    public void aFailedLoadStopsTheSpinnersAndShowsNoLikesAsLetters() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        // The like is loaded successfully below before the outage. The letters list opened during
        // the outage must still stay at zero rows and not show it.
        call("PicHandler.addFavorite", "user_uuid", fan.uuid, "pic_uuid", backend.addPicture(me.uuid).uuid);
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        ListView likes = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LikeActivty.class)).findViewById(R.id.activty_listview);
        AppRun.waitUntil("the like", () -> shows(likes, "fan"));
        // Home is started while the backend is up; its pull is tried during the outage below.
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView ptr = home.findViewById(R.id.Trends_listview);

        backendDown(() -> {
            Activity letters = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TrendsLetterlistActiviet.class));
            AppRun.waitUntil("the failure", () -> "网路不好，数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) letters.findViewById(R.id.activty_listview)).getCount());
            assertFalse(letters.findViewById(R.id.msg_textview).isShown());
            ShadowToast.reset();
            // false pulls down for a refresh; true pulls up, as in the older-trends test.
            pull(ptr, false);
            AppRun.waitUntil("the trends failure", () -> "网路不好，获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            // The refresh indicator must stop after the failure instead of spinning on.
            AppRun.waitUntil("the spinner to stop", () -> !ptr.isRefreshing());
        });
    }

    @Test
    public void aLetterToTwoUsersOfOnePhoneStaysInEachOnesList() {
        State.User ann = backend.addUser("13800000001", "secret", "ann");
        State.User bob = backend.addUser("13800000002", "secret", "bob");
        State.User fan = backend.addUser("13800000003", "secret", "fan");
        // The same letter goes to two users, with the message sent already encoded.
        for (State.User to : new State.User[]{ann, bob})
            call("MessageHandler.sendMessage", "user_uuid", fan.uuid, "target_user_uuid", to.uuid, "message", "aGVsbG8=");
        // Ann comes back after Bob, so switching the stored id to another user and back must still
        // show each user's own letter.
        for (State.User me : new State.User[]{ann, bob, ann}) {
            SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
            ListView rows = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TrendsLetterlistActiviet.class)).findViewById(R.id.activty_listview);
            AppRun.waitUntil("the letter to " + me.uuid, () -> shows(rows, "hello"));
        }
    }

    @Test
    public void aPullDownAfterAFailedFirstLoadShowsTheTrends() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", backend.addPicture(me.uuid).uuid,
                "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        // A one-element array carries the activity out of the lambda, because locals captured by a
        // lambda must be effectively final; answer in call() works the same way.
        HomeActivity[] home = new HomeActivity[1];
        backendDown(() -> {
            home[0] = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
            // Three failure toasts are expected while the backend is down during Home's first
            // loads.
            AppRun.waitUntil("the failures", () -> ShadowToast.shownToastCount() == 3);
        });
        PullToRefreshListView ptr = home[0].findViewById(R.id.Trends_listview);
        // The state set up at the start of the test is assigned to the backend that
        // AppRun.backend() returns now, so the pull can read the comment posted before the outage.
        AppRun.backend().state = backend.state;
        pull(ptr, false);
        // The wait ends only when the trend shows and the refresh has also finished.
        AppRun.waitUntil("the trend", () -> shows(ptr, "fan 1人参与了讨论") && !ptr.isRefreshing());
    }

    @Test
    public void theFirstPullUpShowsOlderTrends() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        // Eleven comments on eleven new pictures give eleven trend rows, one more than the 10 the
        // first load shows.
        for (int i = 0; i < 11; i++)
            call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", backend.addPicture(me.uuid).uuid,
                    "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView ptr = home.findViewById(R.id.Trends_listview);
        AppRun.waitUntil("10 trends", () -> rows(ptr) == 10);
        ListView l = ptr.getRefreshableView();
        l.setSelection(l.getCount() - 2); // scrolled to the last row
        // The pull-up is only tried once the list really shows its end.
        AppRun.waitUntil("the list's end", () -> l.getLastVisiblePosition() >= l.getCount() - 2);
        pull(ptr, true);
        // After the pull-up, 10 + 1 = 11 rows.
        AppRun.waitUntil("the 11th trend", () -> rows(ptr) == 11);
    }

    @Test
    public void aPictureCommentedAgainKeepsOneTrendsRow() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        State.User fan2 = backend.addUser("13800000003", "secret", "fan2");
        String pic = backend.addPicture(me.uuid).uuid;
        call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", pic, "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView ptr = home.findViewById(R.id.Trends_listview);
        AppRun.waitUntil("the trend", () -> shows(ptr, "fan 1人参与了讨论"));
        // A second user comments on the same picture after the first load.
        call("CommentsHandler.postPicComment", "user_uuid", fan2.uuid, "pic_uuid", pic, "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        pull(ptr, false);
        AppRun.waitUntil("the new trend", () -> shows(ptr, "fan2 2人参与了讨论"));
        // The row is updated in place to count two participants, rather than a second row being
        // added.
        assertEquals(1, rows(ptr));
    }

    /**
     * Counts trend rows only. For example, with 17 entries, 1 header and 1 footer, 17 − 1 − 1 − 5
     * = 10, the count the older-trends test waits for before pulling up.
     */
    static int rows(PullToRefreshListView ptr) {
        ListView l = ptr.getRefreshableView();
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() - 5;
    }

    /** Another user's phone: one request to the backend, answered before going on. */
    static void call(String sid, String... kv) {
        JsonObject data = new JsonObject();
        // kv holds key and value pairs in turn; an odd length throws
        // ArrayIndexOutOfBoundsException when reading the last key's value.
        for (int i = 0; i < kv.length; i += 2) data.addProperty(kv[i], kv[i + 1]);
        // The handler writes the answer into this array from its callback, and waitUntil polls
        // until it is set.
        String[] answer = new String[1];
        HttpUtil.post("http://api.example:12300", HttpUtil.buildParams(sid, data), RuntimeEnvironment.getApplication(),
                new BaseAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                        // A failure is stored as text too, so the wait still ends and the
                        // assertion below reports the error.
                        answer[0] = "failure " + error;
                    }
                });
        AppRun.waitUntil(sid, () -> answer[0] != null);
        // The answer must contain "9000000"; otherwise the assertion fails with the answer text as
        // its message.
        assertTrue(answer[0], answer[0].contains("9000000"));
    }
}
