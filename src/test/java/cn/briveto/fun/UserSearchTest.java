/*
 * Exercises the user search that is reached from the search button in my own page's action bar,
 * and the rows it lists in result_list_view. openSearch logs in as "我自己", opens the page, taps
 * that button and keeps the text field that appears, and each test then types into that field.
 * Answers come from PersonalHandler.searchName, which lists every user whose nickname contains the
 * query, ignoring case. The tests cover a match opening that user's page, the query being kept as
 * history, stale answers from older keystrokes being dropped, avatars in reused rows, and the list
 * and spinners when the backend fails.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.backendDown;
import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pull;
import static cn.briveto.fun.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.account.UserInfoActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {
    final Backend backend = AppRun.backend();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by openSearch, which each test calls first.
     */
    UserInfoActivity page;
    EditText field;

    @Test
    public void aPartOfANicknameFindsTheUserAndTheSearchIsKept() {
        State.User he = backend.addUser("13800000002", "pw", "小明同学");
        backend.addUser("13800000003", "pw", "大王");
        openSearch();
        field.setText("小明");
        AppRun.waitUntil("result", () -> shows(page, "小明同学"));
        // "大王" does not contain "小明", so it must not be listed.
        assertFalse(shows(page, "大王"));
        ListView results = ((PullToRefreshListView) page.findViewById(R.id.result_list_view)).getRefreshableView();
        results.performItemClick(find(results, "小明同学"), 1, 0);
        UserInfoActivity his = AppRun.next();
        // Tapping the result opens that user's page with his uuid under target_user_uuid.
        assertEquals(he.uuid, his.getIntent().getStringExtra("target_user_uuid"));
        AppRun.waitUntil("his page", () -> "小明同学".equals(String.valueOf(his.getSupportActionBar().getTitle())));

        // After cancelling, the earlier query "小明" must show as search history.
        page.findViewById(R.id.cancle_imagebutton).performClick();
        AppRun.waitUntil("history", () -> shows(page, "小明"));
    }

    /** Only the last keystroke's results show, and a failed pull-up closes its spinner. */
    @Test
    public void olderKeystrokesAddNothingAndAFailedPullUpStops() throws Exception {
        backend.addUser("13800000002", "pw", "张三");
        backend.addUser("13800000003", "pw", "张三丰");
        openSearch();
        // "张" would match both users and "张三丰" only one; typing both in quick succession makes the
        // answer for "张" the older one.
        field.setText("张");
        field.setText("张三丰");
        AppRun.waitUntil("result", () -> shows(page, "张三丰"));
        long t = System.nanoTime();
        // 1.5 s of real time leaves room for the older answer to arrive, and it must still not add
        // "张三" to the list.
        AppRun.waitUntil("the older answer", () -> System.nanoTime() - t > 1_500_000_000L);
        assertFalse(shows(page, "张三"));

        PullToRefreshListView list = page.findViewById(R.id.result_list_view);
        backendDown(() -> {
            // true pulls up for the next page; with the backend down, the spinner must open and
            // then close.
            pull(list, true);
            assertTrue(list.isRefreshing());
            AppRun.waitUntil("spinner closed", () -> !list.isRefreshing());
        });
    }

    @Test
    public void aUserWithNoHeadImageGetsThePlaceholderInARowThatShowedAnAvatar() {
        backend.addUser("13800000002", "pw", "张三");
        // 李四's head is empty, which must give the placeholder.
        backend.addUser("13800000003", "pw", "李四").head = "";
        openSearch();
        field.setText("张");
        // Waiting for a loaded avatar, meaning anything but default_headload_bg, ensures the row
        // later used for 李四 really held a picture, so the placeholder check cannot pass trivially.
        AppRun.waitUntil("张三's avatar", () -> shows(page, "张三") && avatar("张三") != R.drawable.default_headload_bg);
        field.setText("李");
        AppRun.waitUntil("result", () -> shows(page, "李四"));
        assertEquals(R.drawable.default_headload_bg, avatar("李四"));
    }

    /** The resource that the avatar in the result row of that nickname was drawn from (-1 for a loaded picture). */
    private int avatar(String nick) {
        ListView results = ((PullToRefreshListView) page.findViewById(R.id.result_list_view)).getRefreshableView();
        View row = find(results, nick);
        while (row.getParent() != results) row = (View) row.getParent();
        // getCreatedFromResId is the Robolectric shadow's record of the resource the drawable was
        // made from.
        return shadowOf(row.<ImageView>findViewById(R.id.head_img_circleimageview).getDrawable()).getCreatedFromResId();
    }

    /** A keystroke empties the shown results at once, even when its search then fails. */
    @Test
    public void aKeystrokeEmptiesTheShownResults() throws Exception {
        // Ten users, 张0 to 张9, all match "张" and fill more than five rows.
        for (int i = 0; i < 10; i++) backend.addUser("1390000000" + i, "pw", "张" + i);
        openSearch();
        field.setText("张");
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.result_list_view)).getRefreshableView();
        AppRun.waitUntil("results", () -> list.getChildCount() > 5);
        backendDown(() -> {
            // "张1" would still match one user, but with the backend down no answer comes, so fewer
            // than five rows can only mean that the keystroke itself cleared the list.
            field.setText("张1");
            AppRun.waitUntil("the list emptied", () -> list.getChildCount() < 5);
        });
    }

    private void openSearch() {
        State.User me = backend.addUser("13800000001", "pw", "我自己");
        SharedPrefsUtils.setStringPreference(app, "userid", me.uuid);
        // Opened with no target extra, this is my own page, whose action bar carries the search
        // button.
        page = AppRun.start(new Intent(app, UserInfoActivity.class));
        page.getSupportActionBar().getCustomView().findViewById(R.id.user_search_imagebutton).performClick();
        // The search field exists only after the tap, hence the wait before looking it up.
        AppRun.waitUntil("search field", () -> page.findViewById(R.id.comment_edittext) != null);
        field = page.findViewById(R.id.comment_edittext);
    }
}
