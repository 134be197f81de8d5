/*
 * Tests the actions on one picture: the heart on a feed row, and the share, block, report and
 * delete entries of the row's "more" popup, under Robolectric with AppRun's backend. Every test
 * seeds `me` and `other` through field initialisers, adds a picture, and calls firstRow(), which
 * opens the home feed as `me` and records `home` and `list` for later checks. more() taps the
 * row's more button and returns the popup content. The tests then click a share grid cell or an
 * action button, confirm an alert where one appears, and wait for backend state, the toast, or the
 * progress dialog. Network failure comes from AppRun.backendDown or backend.stop, and
 * AppRun.backend() is called again afterwards to restore a working backend.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.ReportActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.util.ImageLoaderUtil;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureActionsTest {
    /**
     * Field initialisers run in order, so the backend exists before the two users are added to it,
     * and every test starts from a new backend.
     */
    final Backend backend = AppRun.backend();
    final State.User me = backend.addUser("13800000001", "secret", "me");
    final State.User other = backend.addUser("13800000002", "secret", "other");

    /**
     * Left null until firstRow() runs. The delete tests read `list` after the action to count
     * rows.
     */
    HomeActivity home;
    PullToRefreshListView list;

    /** Opens the home feed, which shows the one picture, and returns the view of its first row. */
    View firstRow() {
        home = BrowseFeedsTest.openHome(me.uuid);
        list = BrowseFeedsTest.list(home, 0);
        // The adapter count is checked on the rows, but children are scanned on the inner
        // ListView, which can also hold views that are not picture rows.
        AppRun.waitUntil("the row", () -> BrowseFeedsTest.rows(list).getCount() == 1);
        ListView lv = list.getRefreshableView();
        // Only a child that contains ib_more is taken as the picture row.
        for (int i = 0; i < lv.getChildCount(); i++) if (lv.getChildAt(i).findViewById(R.id.ib_more) != null) return lv.getChildAt(i);
        throw new AssertionError("no row shown");
    }

    /** Taps "more" on the row and returns the popup's view. */
    View more(View row) {
        View button = row.findViewById(R.id.ib_more);
        (button != null ? button : row.findViewById(R.id.more_click_imagebutton)).performClick();
        // The popup is read from the application shadow's latest popup window, and the test fails
        // if it is not showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void theHeartFavouritesThenUnfavourites() throws Exception {
        State.Pic pic = backend.addPicture(other.uuid);
        View row = firstRow();
        TextView count = row.findViewById(R.id.tv_favorite_count);
        row.findViewById(R.id.ib_favorite).performClick();
        AppRun.waitUntil("favourite", () -> "1".equals(count.getText().toString()));
        // Favourites are kept as "userUuid picUuid" strings, so membership shows the backend
        // recorded the change.
        assertTrue(backend.state.favs.contains(me.uuid + " " + pic.uuid));
        assertTrue(row.findViewById(R.id.ib_favorite).isSelected());

        Thread.sleep(2000); // the heart ignores a second tap within 2 s
        row.findViewById(R.id.ib_favorite).performClick();
        AppRun.waitUntil("unfavourite", () -> "0".equals(count.getText().toString()));
        assertFalse(backend.state.favs.contains(me.uuid + " " + pic.uuid));
        assertFalse(row.findViewById(R.id.ib_favorite).isSelected());
    }

    @Test
    public void aShareToQqReportsSuccess() {
        backend.addPicture(other.uuid);
        GridView icons = more(firstRow()).findViewById(R.id.share_icon_gridview);
        // The item is clicked with a null view, which is enough because only the position selects
        // the share target.
        icons.performItemClick(null, 3, 3); // QQ
        AppRun.waitUntil("share result", () -> "成功分享到QQ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNicknameWithADollarSharesFromTheFeedAndTheDetails() {
        // The dollar sign and backslash are special in a Java regex replacement string. Both share
        // paths must still succeed with such a nickname.
        other.nick = "a$1\\";
        State.Pic pic = backend.addPicture(other.uuid);
        ((GridView) more(firstRow()).findViewById(R.id.share_icon_gridview)).performItemClick(null, 3, 3);
        AppRun.waitUntil("share from the feed", () -> ShadowToast.showedToast("成功分享到QQ"));
        DetailedActivity detail = PictureCommentsTest.openDetails(pic).get();
        // The share from the details waits until ImageLoaderUtil reports the picture file cached.
        AppRun.waitUntil("the picture", () -> ImageLoaderUtil.isExistCacheFile(pic.uuid, null));
        // Cleared so that showedToast below cannot match the toast from the feed share.
        ShadowToast.reset();
        ((GridView) more(detail.findViewById(R.id.list_item)).findViewById(R.id.share_icon_gridview)).performItemClick(null, 3, 3);
        AppRun.waitUntil("share from the details", () -> ShadowToast.showedToast("成功分享到QQ"));
    }

    /** Taps more, then block (confirmed) or unblock, and waits for the progress dialog to close. */
    void shield(View row, boolean block) {
        // pace() keeps this tap apart from the previous one.
        AppRun.pace();
        more(row).findViewById(R.id.alert_share_shield_button).performClick();
        // Blocking needs the alert confirmed. Unblocking goes straight to the request.
        if (block) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work show the progress dialog before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog must close even when the request fails, which is what the caller's
        // backendDown block tests.
        AppRun.waitUntil("the dialog closes", () -> !progress.isShowing());
    }

    @Test
    public void aBlockOrUnblockThatFailsOnTheNetworkClosesItsDialog() throws Exception {
        State.Pic pic = backend.addPicture(other.uuid);
        View row = firstRow();
        View details = PictureCommentsTest.openDetails(pic).get().findViewById(R.id.list_item);
        AppRun.backendDown(() -> {
            shield(row, true);
            shield(details, true);
        });
        // The backend AppRun returns now shares the state seeded so far, so the users and picture
        // carry over.
        AppRun.backend().state = backend.state;
        shield(details, true); // blocked, so both now offer unblock
        AppRun.backendDown(() -> {
            shield(row, false);
            shield(details, false);
        });
    }

    @Test
    public void aReportReachesTheBackend() {
        State.Pic pic = backend.addPicture(other.uuid);
        more(firstRow()).findViewById(R.id.alert_share_report_button).performClick();
        ReportActivity report = AppRun.next();
        // The first reason is chosen, and its label is what the backend must record as the reason.
        RadioButton reason = (RadioButton) ((ViewGroup) report.findViewById(R.id.report_reason_radiogroup)).getChildAt(0);
        reason.performClick();
        report.findViewById(R.id.report_submit_button).performClick();
        AppRun.waitUntil("report sent", report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // Reports are kept as JSON objects, so the checks read their fields by the names the app
        // sends.
        assertEquals(1, backend.reports().size());
        JsonObject r = backend.reports().get(0);
        assertEquals(me.uuid, r.get("user_uuid").getAsString());
        assertEquals(other.uuid, r.get("target_user_uuid").getAsString());
        assertEquals(pic.uuid, r.get("pic_uuid").getAsString());
        assertEquals(reason.getText().toString(), r.get("reason").getAsString());
    }

    @Test
    public void deletingMyPictureRemovesItFromTheFeed() {
        State.Pic pic = backend.addPicture(me.uuid);
        more(firstRow()).findViewById(R.id.alert_share_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // `list` was recorded by firstRow(), so the same feed must drop to zero rows.
        AppRun.waitUntil("row removed", () -> BrowseFeedsTest.rows(list).getCount() == 0);
        assertFalse(backend.state.pics.containsKey(pic.uuid));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteThatFailsOnTheNetworkClosesItsDialog() {
        backend.addPicture(me.uuid);
        more(firstRow()).findViewById(R.id.alert_share_delete_button).performClick();
        // Stopping the backend between opening the alert and confirming it makes only the delete
        // request fail.
        backend.stop();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            AppRun.waitUntil("the dialog closes", () -> !progress.isShowing());
        } finally {
            // Restarts the backend even when an assertion throws.
            AppRun.backend();
        }
        // The failed delete leaves the row in the feed.
        assertEquals(1, BrowseFeedsTest.rows(list).getCount());
    }
}
