/*
 * Tests comments on a picture. The cases are a reply and a new comment written from
 * DetailedActivity through PublicActivity, a reply refused because of a block, and the drawn width
 * of a strongly scaled comment bubble. @Before seeds ann's picture and her comment and makes bob
 * the acting user. openDetails reaches the details the way a link does, through HomeActivity's
 * "scheme_picid" extra, and keeps DetailedActivity under an ActivityController. That lets write()
 * stop and restart it around each PublicActivity visit. comment() writes a comment straight into
 * backend state, bypassing the app.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.pace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Base64;
import android.widget.Gallery;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.ui.account.DetailedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureCommentsTest {
    final Backend backend = AppRun.backend();
    State.User ann, bob;
    State.Pic pic;

    /** Ann's picture with her comment "hello", seen by Bob. */
    @Before
    public void annsPictureWithAComment() {
        ann = backend.addUser("13800000001", "secret", "ann");
        bob = backend.addUser("13800000002", "secret", "bob");
        pic = backend.addPicture(ann.uuid);
        comment(pic, ann, "hello");
        // The app acts as bob, so every comment written in the tests is bob's.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", bob.uuid);
    }

    @Test
    public void aReplyAndACommentWrittenFromTheDetailsShowInTheirList() throws Exception {
        ActivityController<DetailedActivity> details = openDetails(pic);
        DetailedActivity detail = details.get();
        TextView bubble = detail.findViewById(R.id.comment_edittext);
        // The bubble shows the latest comment, so after each write it must change to the new text.
        AppRun.waitUntil("ann's comment", () -> "hello".equals(bubble.getText().toString()));

        // Tapping the bubble starts a reply to its author, with the reply prefix preset.
        // comment_click_linear starts a plain comment with an empty preset.
        bubble.performClick();
        write(details, "回复 ann:", "回复 ann:thanks");
        AppRun.waitUntil("the reply in the details", () -> "回复 ann:thanks".equals(bubble.getText().toString()));
        detail.findViewById(R.id.comment_click_linear).performClick();
        write(details, "", "nice picture");
        AppRun.waitUntil("the comment in the details", () -> "nice picture".equals(bubble.getText().toString()));

        // The gallery should have three entries: ann's comment, the reply and the new comment.
        assertEquals(3, ((Gallery) detail.findViewById(R.id.comments_profile_gallery)).getAdapter().getCount());
        // Index 1 is the reply, so it must target ann.
        assertEquals(ann.uuid, backend.state.comments.get(1).target);
        // Counts only the dialogs whose context wraps this details activity. The expected two
        // means one refresh after each of the two writes.
        long refreshes = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == detail).count();
        assertEquals("one refresh per comment", 2, refreshes);
    }

    @Test
    public void aReplyRefusedByABlockGivesTheSubmitButtonBack() throws Exception {
        // Blocks are kept as space-separated uuid pairs. This pair makes the backend refuse bob's
        // reply.
        backend.state.blocks.add(ann.uuid + " " + bob.uuid);
        DetailedActivity detail = openDetails(pic).get();
        TextView bubble = detail.findViewById(R.id.comment_edittext);
        AppRun.waitUntil("ann's comment", () -> "hello".equals(bubble.getText().toString()));
        bubble.performClick();
        PublicActivity publish = AppRun.next();
        ((TextView) publish.findViewById(R.id.comment_edittext)).append("thanks");
        pace();
        shadowOf(publish).clickMenuItem(R.id.submit);
        // The refusal toast is matched in full, including its repeated suffix.
        AppRun.waitUntil("the refusal", () -> ShadowToast.showedToast("对方已将你屏蔽，操作失败,操作失败"));
        AppRun.waitUntil("submit enabled again", () -> publish.findViewById(R.id.submit).isEnabled());
        // Only ann's seeded comment remains, so the refused reply was never stored.
        assertEquals(1, backend.state.comments.size());
    }

    @Test
    public void aBubbleScaledPast2point5StaysNarrowerThanTheScreen() {
        // 2.6 is just above the 2.5 scale the test name refers to.
        backend.state.comments.get(0).scale = "2.6";
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppRun.waitUntil("the bubble on the home feed", () -> AppRun.shows(home, "hello"));
        int screen = home.getResources().getDisplayMetrics().widthPixels;
        // The bubble is located by its text on the home feed, and its layout width must be below
        // the screen width in pixels.
        assertTrue(AppRun.find(home.getWindow().getDecorView(), "hello").getLayoutParams().width < screen);
        TextView bubble = openDetails(pic).get().findViewById(R.id.comment_edittext);
        AppRun.waitUntil("the bubble in the details", () -> "hello".equals(bubble.getText().toString()));
        assertTrue(bubble.getLayoutParams().width < screen);
    }

    /** Opens the picture the way a link to it does, and runs the details as the host would, through the stop and restart that each visit to PublicActivity brings. */
    static ActivityController<DetailedActivity> openDetails(State.Pic pic) {
        AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("scheme_picid", pic.uuid));
        // A one-element array lets the lambda pass the started intent out.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each poll sees a new start or null.
        AppRun.waitUntil("the details", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup() runs the details through create, start and resume, and the controller is
        // returned for later lifecycle calls.
        return Robolectric.buildActivity(DetailedActivity.class, started[0]).setup();
    }

    /** In the PublicActivity that the details started: the bubble's preset text, then the text typed and sent. */
    private static void write(ActivityController<DetailedActivity> details, String preset, String text) {
        PublicActivity publish = AppRun.next();
        // The details are stopped only after PublicActivity exists, matching the order a host
        // follows.
        details.pause().stop();
        TextView bubble = publish.findViewById(R.id.comment_edittext);
        // The preset confirms whether a reply or a plain comment was opened.
        assertEquals(preset, bubble.getText().toString());
        bubble.setText(text);
        pace(); // typing takes a person longer than the app's double-click guard
        shadowOf(publish).clickMenuItem(R.id.submit);
        AppRun.waitUntil("the text sent", publish::isFinishing);
        // Restarting and resuming is what makes the details refresh and show the new text.
        details.restart().resume();
    }

    static void comment(State.Pic pic, State.User by, String text) {
        State.Comment c = new State.Comment();
        c.pic = pic.uuid;
        c.user = by.uuid;
        // Comments are stored Base64-encoded with default flags, the form in which the app decodes
        // them.
        c.comment = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        // The remaining fields give a plain text comment with unit scale, no offset, at position
        // 160,160, timed by the backend's clock.
        c.bubble = -1;
        c.offset = "0";
        c.scale = "1";
        c.x = c.y = "160";
        c.time = AppRun.backend().state.now();
        AppRun.backend().state.comments.add(c);
    }
}
