package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        call("PicHandler.addFavorite", "user_uuid", fan.uuid, "pic_uuid", pic.uuid);
        call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", pic.uuid, "target_user_uuid", me.uuid,
                "comment", Base64.encodeToString("nice".getBytes("UTF-8"), Base64.DEFAULT));
        call("ConcernHandler.addAttention", "user_uuid", fan.uuid, "target_user_uuid", me.uuid);
        call("MessageHandler.sendMessage", "user_uuid", fan.uuid, "target_user_uuid", me.uuid,
                "message", Base64.encodeToString("hello".getBytes("UTF-8"), Base64.DEFAULT));
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);

        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        find(home.getWindow().getDecorView(), "动态").performClick();
        tap(home.findViewById(R.id.v_action_guide));
        ListView trends = home.findViewById(R.id.Trends_listview).findViewById(android.R.id.list);
        AppRun.waitUntil("my picture's comment in the trends", () -> shown(trends, "fan 1人参与了讨论"));

        int[] rowsAt = {4, 2, 3, 5}; // the likes first: the letter from the same user is kept all the same
        Class<?>[] lists = {LikeActivty.class, CommentActivty.class, TrendsLetterlistActiviet.class, NewFansActivity.class};
        String[] texts = {"fan", "nice", "hello", "fan"};
        Class<?>[] opens = {DetailedActivity.class, DetailedActivity.class, LetterActivity.class, UserInfoActivity.class};
        for (int i = 0; i < lists.length; i++) {
            pace();
            trends.performItemClick(trends.getChildAt(rowsAt[i]), rowsAt[i], rowsAt[i]);
            Activity list = AppRun.next();
            assertEquals(lists[i], list.getClass());
            ListView rows = list.findViewById(R.id.activty_listview);
            String text = texts[i];
            AppRun.waitUntil(text + " in " + list.getClass().getSimpleName(), () -> rows.getCount() == 1 && shown(rows, text));
            View spinner = list.findViewById(R.id.msg_textview);
            assertTrue(spinner == null || !spinner.isShown());
            pace();
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            assertEquals(opens[i], AppRun.next().getClass());
        }
        pace();
        trends.performItemClick(trends.getChildAt(6), 6, 6);
        assertEquals(DetailedActivity.class, AppRun.next().getClass());
    }

    @Test
    public void aFailedLoadStopsTheSpinnersAndShowsNoLikesAsLetters() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        call("PicHandler.addFavorite", "user_uuid", fan.uuid, "pic_uuid", backend.addPicture(me.uuid).uuid);
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        ListView likes = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LikeActivty.class)).findViewById(R.id.activty_listview);
        AppRun.waitUntil("the like", () -> shown(likes, "fan"));
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView ptr = home.findViewById(R.id.Trends_listview);

        broken(() -> {
            Activity letters = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TrendsLetterlistActiviet.class));
            AppRun.waitUntil("the failure", () -> "网路不好，数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) letters.findViewById(R.id.activty_listview)).getCount());
            assertFalse(letters.findViewById(R.id.msg_textview).isShown());
            ShadowToast.reset();
            pull(ptr, false);
            AppRun.waitUntil("the trends failure", () -> "网路不好，获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            AppRun.waitUntil("the spinner to stop", () -> !ptr.isRefreshing());
        });
    }

    @Test
    public void theFirstPullUpShowsOlderTrends() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User fan = backend.addUser("13800000002", "secret", "fan");
        for (int i = 0; i < 11; i++)
            call("CommentsHandler.postPicComment", "user_uuid", fan.uuid, "pic_uuid", backend.addPicture(me.uuid).uuid,
                    "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView ptr = home.findViewById(R.id.Trends_listview);
        AppRun.waitUntil("10 trends", () -> rows(ptr) == 10);
        ListView l = ptr.getRefreshableView();
        l.setSelection(l.getCount() - 2); // scrolled to the last row
        AppRun.waitUntil("the list's end", () -> l.getLastVisiblePosition() >= l.getCount() - 2);
        pull(ptr, true);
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
        AppRun.waitUntil("the trend", () -> shown(ptr, "fan 1人参与了讨论"));
        call("CommentsHandler.postPicComment", "user_uuid", fan2.uuid, "pic_uuid", pic, "target_user_uuid", me.uuid, "comment", "bmljZQ==");
        pull(ptr, false);
        AppRun.waitUntil("the new trend", () -> shown(ptr, "fan2 2人参与了讨论"));
        assertEquals(1, rows(ptr));
    }

    static int rows(PullToRefreshListView ptr) {
        ListView l = ptr.getRefreshableView();
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() - 5;
    }

    /** A finger dragging the list down from its top, or up from its bottom, and letting go. */
    static void pull(View ptr, boolean up) {
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = up ? -5 : 5;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 4; i <= 80; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + step * 80, 0));
    }

    /** Runs the steps while the backend's address answers every request with an HTTP 500, then brings the backend back. */
    static void broken(Runnable steps) throws Exception {
        AppRun.backend().stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), Backend.PORT), 0);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        s.start();
        try {
            steps.run();
        } finally {
            s.stop(0);
            AppRun.backend();
        }
    }

    /** A person's pace between taps: CommonUtils drops a tap less than 500 ms after the last one. */
    static void tap(View v) {
        pace();
        v.performClick();
    }

    static void pace() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Another user's phone: one request to the backend, answered before going on. */
    static void call(String sid, String... kv) {
        JsonObject data = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) data.addProperty(kv[i], kv[i + 1]);
        String[] answer = new String[1];
        HttpUtil.post("http://api.example:12300", HttpUtil.buildParams(sid, data), RuntimeEnvironment.getApplication(),
                new BaseAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                        answer[0] = "failure " + error;
                    }
                });
        AppRun.waitUntil(sid, () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("9000000"));
    }
}
