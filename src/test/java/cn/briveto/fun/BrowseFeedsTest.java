/*
 * Robolectric tests of the home screen's two feed tabs against the backend: tab 0 lists everyone's
 * pictures and tab 1 only followed users' pictures. They cover paging by pull-up, reloading on
 * return, comments paged while rows recycle, a refused reload and EventBus cleanup. Helpers reach
 * a tab's list through the support fragment manager by index and unwrap its HeaderViewListAdapter
 * down to the HomeListAdapter whose count the waits poll.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.adapter.HomeListAdapter;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.customview.HorizontalListView;
import cn.briveto.fun.ui.HomeActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseFeedsTest {
    final Backend backend = AppRun.backend();

    static PullToRefreshListView list(HomeActivity home, int tab) {
        // Fragments are indexed in the manager's order, 0 for the home feed and 1 for following;
        // the fragment's view must already exist.
        Fragment f = home.getSupportFragmentManager().getFragments().get(tab);
        return (PullToRefreshListView) f.getView().findViewById(R.id.pulltorefreshlistview);
    }

    static HomeListAdapter rows(PullToRefreshListView ptr) {
        // The wrapped adapter's count leaves out the list's header and footer rows.
        return (HomeListAdapter) ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static HomeActivity openHome(String userid) {
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", userid);
        // Starting the launcher activity lets the app pick its next screen, which next() waits for
        // and starts as home.
        AppRun.start(AppRun.launcherIntent());
        return AppRun.next();
    }

    @Test
    public void homeListsEveryonesPicturesFollowingOnlyTheFollowedAndPullUpPages() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User followed = backend.addUser("13800000002", "secret", "followed");
        State.User other = backend.addUser("13800000003", "secret", "other");
        // A follow is stored as the follower's and the followee's uuids joined by one space.
        backend.state.follows.add(me.uuid + " " + followed.uuid);
        backend.addPicture(followed.uuid);
        // That makes PAGE + 1 pictures in all: the followed user's was added first, so it is the
        // oldest and the only one left for page two.
        for (int i = 0; i < State.PAGE; i++) backend.addPicture(other.uuid);

        HomeActivity home = openHome(me.uuid);
        PullToRefreshListView homeList = list(home, 0), following = list(home, 1);
        AppRun.waitUntil("home feed", () -> rows(homeList).getCount() == State.PAGE);
        AppRun.waitUntil("following feed", () -> rows(following).getCount() == 1);
        assertEquals(followed.uuid, rows(following).getItem(0).getUser_uuid());
        assertEquals(other.uuid, rows(homeList).getItem(State.PAGE - 1).getUser_uuid());

        ListView l = homeList.getRefreshableView();
        l.setSelection(l.getCount() - 1); // scrolled to the end: the last row's bottom at the list's
        // The pull-up only counts at the list's end, so the layout after setSelection must finish
        // first.
        AppRun.waitUntil("the layout", () -> !l.isLayoutRequested());
        pull(homeList, true);
        AppRun.waitUntil("next page", () -> rows(homeList).getCount() == State.PAGE + 1);
        assertEquals(followed.uuid, rows(homeList).getItem(State.PAGE).getUser_uuid());
    }

    @Test
    public void returningToHomeShowsTheFollowingFeedOnce() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User followed = backend.addUser("13800000002", "secret", "followed");
        backend.state.follows.add(me.uuid + " " + followed.uuid);
        backend.addPicture(followed.uuid);
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        // Kept as a controller so that the test can walk the lifecycle itself.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        PullToRefreshListView following = list(home.get(), 1);
        AppRun.waitUntil("following feed", () -> rows(following).getCount() == 1);

        home.pause().stop();
        backend.addPicture(followed.uuid);
        home.restart().start().resume();
        // Waiting for at least 2 and then asserting exactly 2 catches a reload that appends the
        // same rows twice.
        AppRun.waitUntil("following feed again", () -> rows(following).getCount() >= 2);
        assertEquals(2, rows(following).getCount());
    }

    @Test
    public void moreCommentsLoadedWhileTheListScrollsJoinTheirOwnPicture() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        backend.addPicture(me.uuid);
        backend.addPicture(me.uuid);
        State.Pic pic = backend.addPicture(me.uuid); // the newest: the first row
        // PAGE + 1 comments is one more than a page, so the strip needs a second fetch.
        for (int i = 0; i <= State.PAGE; i++) PictureCommentsTest.comment(pic, me, "c" + i);
        PullToRefreshListView homeList = list(openHome(me.uuid), 0);
        AppRun.waitUntil("home feed", () -> rows(homeList).getCount() == 3);
        ListView l = homeList.getRefreshableView();
        // Child 1, past the list's header, is the row of the newest picture.
        HorizontalListView strip = l.getChildAt(1).findViewById(R.id.hl_list);
        strip.setSelection(State.PAGE - 1); // the strip runs low: the next comments are asked for
        // Three half-height scrolls move that row off screen, so its view is reused for another
        // picture while the comment request runs.
        for (int i = 0; i < 3; i++) l.scrollListBy(l.getHeight() / 2);
        assertEquals("the strip's row now shows a picture with no comments", 0, strip.getAdapter().getCount());
        // The new comments must join item 0, the picture that asked for them, and not the picture
        // the reused row now shows; item 2 keeps none.
        AppRun.waitUntil("the comments", () -> rows(homeList).getItem(0).getComments().size() == State.PAGE + 1);
        assertEquals(0, rows(homeList).getItem(2).getComments().size());
    }

    @Test
    public void aRefusedPullDownShowsTheFollowingFeedAsEmptied() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        backend.addPicture(me.uuid);
        HomeActivity home = openHome(me.uuid);
        // The tab is found by its label text.
        AppRun.find(home.getWindow().getDecorView(), "关注").performClick();
        PullToRefreshListView following = list(home, 1);
        AppRun.waitUntil("following feed", () -> AppRun.shows(following, "me"));
        backend.addPicture(null); // a record that the server fails on: the following feed answers 9000004
        pull(following, false);
        // Both must hold: the old row is gone and the refresh indicator has stopped.
        AppRun.waitUntil("the feed shown as emptied", () -> !AppRun.shows(following, "me") && !following.isRefreshing());
    }

    @Test
    public void aClosedHomeLeavesItsFollowingFeedOffTheEventBus() {
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", backend.addUser("13800000001", "secret", "me").uuid);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fragment following = home.get().getSupportFragmentManager().getFragments().get(1);
        home.pause().stop().destroy();
        // EventBus keeps a reference to each registered subscriber, so a destroyed home must leave
        // its following fragment unregistered.
        assertFalse(EventBus.getDefault().isRegistered(following));
    }
}
