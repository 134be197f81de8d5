/*
 * Robolectric tests that drive the app's event screens against the backend returned by
 * AppRun.backend(), seeding its state and the stored userid before any screen starts. Each test
 * walks the screens the way a user would: AppRun.next starts whatever activity the app asked for,
 * tap spaces the clicks out, and waitUntil runs the looper and the requests until a view shows the
 * expected text. They cover posting a picked photo to an event's wall, pull-to-refresh loading and
 * failure, and a camera photo surviving recreation.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.backendDown;
import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pace;
import static cn.briveto.fun.AppRun.pickPhoto;
import static cn.briveto.fun.AppRun.pull;
import static cn.briveto.fun.AppRun.shows;
import static cn.briveto.fun.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.ui.account.CropImageActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.ui.action.ActionDetailActivity;
import cn.briveto.fun.ui.action.ActionListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    final Backend backend = AppRun.backend();

    @Test
    public void aPhotoPostedToAnActivityShowsOnItsWall() throws Exception {
        State.Act act = backend.addActivity("Summer", "Show us your summer");
        State.User me = backend.addUser("13800000001", "secret", "me");
        // Stored under "userid" before any screen is created, so the value is in place from the
        // screen's first lifecycle step.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        find(home.getWindow().getDecorView(), "动态").performClick();
        ListView trends = home.findViewById(R.id.Trends_listview).findViewById(android.R.id.list);
        AppRun.waitUntil("the activity badge", () -> shows(trends, "1"));
        // pace keeps this item click more than the tap gap after the tab click; performItemClick
        // calls the item listener directly with position 1 and id 1.
        pace();
        trends.performItemClick(trends.getChildAt(1), 1, 1);

        ActionListActivity list = AppRun.next();
        ListView acts = list.<PullToRefreshListView>findViewById(R.id.pulltorefreshlistview).getRefreshableView();
        // loaded also requires the progress view to exist, so a check made before it is inflated
        // does not pass early.
        AppRun.waitUntil("the activity, its progress view come and gone", () -> shows(acts, "Summer") && loaded(list));
        // The first event row follows the list's header views, hence the offset by
        // getHeaderViewsCount.
        tap(acts.getChildAt(acts.getHeaderViewsCount()).findViewById(R.id.rl_item_root));

        ActionDetailActivity detail = AppRun.next();
        AppRun.waitUntil("the activity's text, its progress view come and gone", () -> shows(detail, "Show us your summer") && loaded(detail));
        tap(detail.findViewById(R.id.v_action_guide));
        tap(detail.findViewById(R.id.iv_photo));
        AppRun.waitUntil("the action sheet", () -> shows(detail, "相册"));
        tap(find(detail.getWindow().getDecorView(), "相册"));
        // pickPhoto answers the picker with a blue 400x300 photo and returns its intent, whose
        // action shows that the gallery choice started ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pickPhoto(detail, Color.BLUE).getAction());

        CropImageActivity crop = AppRun.next();
        tap(crop.findViewById(R.id.save_textview));
        PublicActivity publish = AppRun.next();
        pace();
        // Submit is a menu item, so it is clicked through the activity's shadow rather than
        // through a view.
        shadowOf(publish).clickMenuItem(R.id.submit);
        // The wall checked is the detail screen's, which stays alive beneath the crop and publish
        // screens.
        GridView wall = detail.findViewById(R.id.gv_photo);
        AppRun.waitUntil("the photo on the wall", () -> wall.getCount() == 1);
        // With only one picture in the state, its first value is the upload; its event id and
        // owner show what the request carried.
        State.Pic pic = backend.state.pics.values().iterator().next();
        assertEquals(act.actid, pic.actid);
        assertEquals(me.uuid, pic.owner);
        tap(wall.getChildAt(0).findViewById(R.id.grid_image));
        assertEquals(DetailedActivity.class, AppRun.next().getClass());
    }

    @Test
    public void aPullUpOnAnEmptyWallLoadsItAndAFailedListStopsItsSpinner() throws Exception {
        State.Act act = backend.addActivity("Summer", "Show us your summer");
        State.User me = backend.addUser("13800000001", "secret", "me");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        ActionDetailActivity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class)
                .putExtra("actionId", act.actid));
        AppRun.waitUntil("the activity's text", () -> shows(detail, "Show us your summer"));
        // State changes are made under the backend's lock because the app's requests can reach it
        // at the same time; the picture is added after the first load, so only the pull brings it
        // onto the wall.
        synchronized (backend) {
            backend.addPicture(me.uuid).actid = act.actid;
        }
        // true drags upward, which is the pull at the scroll view's end.
        pull(detail.<PullToRefreshScrollView>findViewById(R.id.action_scrollview), true);
        GridView wall = detail.findViewById(R.id.gv_photo);
        AppRun.waitUntil("the photo on the wall", () -> wall.getCount() == 1);

        ActionListActivity list = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ActionListActivity.class));
        PullToRefreshListView ptr = list.findViewById(R.id.pulltorefreshlistview);
        AppRun.waitUntil("the activity", () -> shows(ptr, "Summer"));
        // During the outage every request gets HTTP 500, so the pull-down must end in the failure
        // toast and the refresh indicator stopping.
        backendDown(() -> {
            pull(ptr, false);
            AppRun.waitUntil("the failure", () -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
            AppRun.waitUntil("the spinner to stop", () -> !ptr.isRefreshing());
        });
        synchronized (backend) {
            backend.state.acts.remove(act.actid); // the activity is gone: its wall answers 9000004
        }
        // A refused reload after the wall held a photo must leave the wall empty rather than keep
        // showing the old photo.
        pull(detail.<PullToRefreshScrollView>findViewById(R.id.action_scrollview), false);
        AppRun.waitUntil("the wall shown as emptied", () -> wall.getCount() == 0);
    }

    /** A photo taken while the system recreated the activity's screen goes to the crop as the file the camera was given. */
    @Test
    public void aPhotoTakenWhileTheWallWasRecreatedGoesToTheCrop() {
        State.Act act = backend.addActivity("Summer", "Show us your summer");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built through a controller rather than AppRun.start because the camera helper recreates
        // the screen through it.
        ActivityController<ActionDetailActivity> detail = Robolectric.buildActivity(ActionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class).putExtra("actionId", act.actid)).setup();
        tap(detail.get().findViewById(R.id.v_action_guide));
        tap(detail.get().findViewById(R.id.iv_photo));
        AppRun.waitUntil("the action sheet", () -> shows(detail.get(), "拍照"));
        tap(find(detail.get().getWindow().getDecorView(), "拍照"));
        AppRun.assertTheCameraFileReachesTheCropAfterRecreation(detail);
    }

    /** The screen's progress view was attached (inflated in its window) and is hidden again. */
    private static boolean loaded(Activity screen) {
        // msg_textview serves as the progress view; null means it has not been inflated yet, which
        // counts as not loaded.
        View progress = screen.findViewById(R.id.msg_textview);
        return progress != null && !progress.isShown();
    }
}
