/*
 * Drives two screens that are opened straight from an Intent, ShowPhotoActivity and
 * CropperActivity, under Robolectric and checks what they leave in the in-process backend or in
 * the activity result. Each test seeds users and pictures through Backend and stores the acting
 * user's uuid under the "userid" preference before the screen starts. It then taps views and polls
 * with AppRun.waitUntil, because image loading, uploads and toasts finish asynchronously. The
 * picture files come from AppRun.photo.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.CropperActivity;
import cn.briveto.fun.ui.account.ShowPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
    /**
     * Tests create their data through this backend and afterwards read backend.state directly to
     * see what the screen sent.
     */
    final Backend backend = AppRun.backend();

    @Test
    public void showPhotoPublishesAPictureFromAUriWithItsBubble() throws Exception {
        State.User ann = backend.addUser("13800000001", "secret", "Ann");
        // The screen acts as whichever user uuid sits under "userid"; the owner check below
        // confirms that the new picture was filed under Ann.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", ann.uuid);
        // The "path" extra is a Uri here but a plain file path string in the reply test, so both
        // forms of the extra are exercised.
        Activity show = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("path", Uri.fromFile(photo(0xff3366cc, 300, 200))));
        // Taps made before the picture has loaded could be lost, so the test first waits until the
        // progress view is gone.
        AppRun.waitUntil("the picture", () -> show.findViewById(R.id.progress).getVisibility() == View.GONE);

        long now = SystemClock.uptimeMillis();
        show.findViewById(12).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        show.findViewById(R.id.show_text).performClick();
        // The bubble grid lives in a popup window rather than in the activity, so it is reached
        // through the shadow application's latest popup. Exactly one bubble choice must be
        // offered, and item 0 is then picked.
        GridView bubbles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.brainheroall);
        assertEquals(1, bubbles.getAdapter().getCount());
        bubbles.performItemClick(null, 0, 0);
        ((EditText) show.findViewById(10)).setText("hello");
        show.findViewById(R.id.show_ok).performClick();

        // Publishing finishes off the main thread, so the stored comment is polled for. By then
        // the new picture is the only entry in state.pics, which makes the first value the right
        // one.
        AppRun.waitUntil("the comment", () -> backend.state.comments.size() == 1);
        State.Pic pic = backend.state.pics.values().iterator().next();
        State.Comment comment = backend.state.comments.get(0);
        assertEquals(ann.uuid, pic.owner);
        assertEquals(pic.uuid, comment.pic);
        // Comment text is stored Base64-encoded, so it is decoded before being compared with the
        // typed "hello"; -25 is the bubble value that picking item 0 is expected to store.
        assertEquals("hello", new String(Base64.decode(comment.comment, Base64.DEFAULT)));
        assertEquals(-25, comment.bubble);
        // The toast can come after the comment is stored, hence a separate wait.
        AppRun.waitUntil("the toast", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showPhotoRepliesWithTheDefaultBubbleWhenNoneWasMade() throws Exception {
        State.User ann = backend.addUser("13800000001", "secret", "Ann");
        State.User bob = backend.addUser("13800000002", "secret", "Bob");
        // Bob owns an existing picture. Passing its uuid together with his nick and uuid makes the
        // screen post a reply to that picture rather than a new upload.
        State.Pic pic = backend.addPicture(bob.uuid);
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", ann.uuid);
        Activity show = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("path", photo(0xff3366cc, 300, 200).getPath()).putExtra("pic_uuid", pic.uuid)
                .putExtra("target_Nick_name", "Bob").putExtra("target_user_uuid", bob.uuid));
        AppRun.waitUntil("the picture", () -> show.findViewById(R.id.progress).getVisibility() == View.GONE);

        // OK is tapped with no bubble made and nothing typed, and a comment is still expected.
        show.findViewById(R.id.show_ok).performClick();

        AppRun.waitUntil("the reply", () -> backend.state.comments.size() == 1);
        State.Comment reply = backend.state.comments.get(0);
        assertEquals(bob.uuid, reply.target);
        // The stored text is exactly the reply prefix built from target_Nick_name, because nothing
        // was typed after it.
        assertEquals("回复   Bob:", new String(Base64.decode(reply.comment, Base64.DEFAULT)));
        AppRun.waitUntil("the toast", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cropperRotatesAndSavesTheCroppedImage() throws Exception {
        // The cropper takes its image as the Intent's data Uri, not as an extra.
        Activity cropper = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class)
                .setData(Uri.fromFile(photo(0xff3366cc, 400, 200))));
        cropper.findViewById(R.id.imgBtn_rotate).performClick();
        // Save is tapped only after the rotated view has been laid out again.
        AppRun.waitUntil("the layout", () -> !cropper.getWindow().getDecorView().isLayoutRequested());
        cropper.findViewById(R.id.btn_save).performClick();

        // Saving finishes the activity with its result, so isFinishing marks the point where the
        // result can be read.
        AppRun.waitUntil("the result", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The saved file's path comes back in the "savedFilePath" extra, and after the one
        // rotation the decoded bitmap is expected to be taller than it is wide.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("savedFilePath"));
        assertTrue(saved.getHeight() > saved.getWidth());
    }
}
