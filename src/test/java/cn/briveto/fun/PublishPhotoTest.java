/*
 * Tests publishing a picture. The steps are picking a photo through the camera button's album
 * entry, cropping it, placing a text bubble or a sticker on it in PublicActivity, and submitting.
 * The tests then inspect the uploaded file, the stored comment and the home pager's second tab,
 * which the app switches to after publishing. pickAndCrop() drives home to the picker, where
 * AppRun.pickPhoto answers with a photo of one colour, then to CropImageActivity and its save,
 * ending in PublicActivity. Other tests cover a refused upload, a pick naming no file, and a
 * camera photo whose home activity was recreated.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pickPhoto;
import static cn.briveto.fun.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.Base64Utils;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.ui.account.CropImageActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishPhotoTest {
    final Backend backend = AppRun.backend();

    @Test
    public void aPhotoPickedCroppedAndPublishedWithABubbleTopsTheFeedTheAppTurnsTo() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.Pic seeded = backend.addPicture(me.uuid);
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ViewPager tabs = home.findViewById(R.id.pager);
        // The followed feed is the list inside the pager's second fragment, which exists only
        // after home has set up its tabs.
        ListView followed = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(android.R.id.list);

        PublicActivity publish = pickAndCrop(home);
        View picture = publish.findViewById(R.id.pic_imageview);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at 200,200 on the picture is enough to bring up the text bubble.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
        TextView bubble = publish.findViewById(R.id.comment_edittext);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.setText("my first photo");
        shadowOf(publish).clickMenuItem(R.id.submit);

        // The app turns to its 关注 tab, which holds one's own pictures too, and refreshes it.
        AppRun.waitUntil("the new picture atop the 关注 feed", () -> tabs.getCurrentItem() == 1 && followed.getCount() > 1
                && !seeded.uuid.equals(((HomeItemModel) followed.getItemAtPosition(1)).getPic_uuid()));
        HomeItemModel top = (HomeItemModel) followed.getItemAtPosition(1);
        State.Pic pic = backend.state.pics.get(top.getPic_uuid());
        // Uploaded bytes are kept by the picture's key, so decoding them checks what actually
        // arrived at the backend.
        byte[] bytes = backend.state.files.get(pic.key);
        Bitmap uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A red channel above 200 at the centre shows the red photo from pickAndCrop survived the
        // crop and the upload.
        assertTrue("the red photo picked", Color.red(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)) > 200);
        assertEquals(me.uuid, pic.owner);
        // The bubble text is stored Base64-encoded, so it is decoded before comparing.
        assertEquals("my first photo", Base64Utils.decode(backend.state.commentsOf(pic.uuid).get(0).comment));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aRefusedUploadTokenTakesDownThePublishingOverlayAndGivesSubmitBack() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        PublicActivity publish = pickAndCrop(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)));
        // Removing the user after the crop but before submit is what makes the backend refuse the
        // upload token.
        backend.state.users.remove(me.uuid);
        shadowOf(publish).clickMenuItem(R.id.submit);
        // The overlay is already showing right after the menu click, before any network reply
        // arrives.
        assertTrue(shows(publish, "发布中..."));
        AppRun.waitUntil("the overlay down and submit back", () -> !shows(publish, "发布中...") && publish.findViewById(R.id.submit).isEnabled());
        // The refusal stored no picture.
        assertTrue(backend.state.pics.isEmpty());
    }

    @Test
    public void aStickerPickedFromThePanelAndPlacedShowsOnTheFeedRowAsTheImageThePanelShowed() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The sticker panel needs the expression data fetched at start, so the test waits until
        // the preference is no longer empty.
        AppRun.waitUntil("the expression data the app fetches at start", () -> !"".equals(SharedPrefsUtils.getStringPreference(home, "expressionData")));
        ViewPager tabs = home.findViewById(R.id.pager);
        ListView followed = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(android.R.id.list);

        PublicActivity publish = pickAndCrop(home);
        publish.findViewById(R.id.show_image_comment_button).performClick();
        ViewPager pages = publish.findViewById(R.id.vp_contains);
        // Waiting for a BitmapDrawable means the sticker image has loaded, so centre(picked) later
        // reads real pixels.
        AppRun.waitUntil("the panel's first sticker drawn", () -> pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0)).getChildCount() > 0
                && ((ImageView) ((GridView) pages.getChildAt(0)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        GridView panel = (GridView) pages.getChildAt(0);
        ImageView picked = (ImageView) panel.getChildAt(0);
        panel.performItemClick(picked, 0, 0);
        View placed = publish.findViewById(R.id.comment_imageview);
        long t = SystemClock.uptimeMillis();
        // A drag from 10,10 to 70,50 moves the sticker by 60,40, with the event times increasing
        // by 50 ms.
        placed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        placed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 70, 50, 0));
        placed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 70, 50, 0));
        shadowOf(publish).clickMenuItem(R.id.submit);

        AppRun.waitUntil("the new picture in the 关注 feed", () -> tabs.getCurrentItem() == 1 && followed.getCount() > 1);
        String pic = ((HomeItemModel) followed.getItemAtPosition(1)).getPic_uuid();
        State.Comment sticker = backend.state.commentsOf(pic).get(0);
        assertEquals(((JsonObject) panel.getItemAtPosition(0)).get("picUuid").getAsString(), sticker.newexpre);
        // The expected 219,199 minus the 60,40 drag gives 159,159 as the sticker's starting
        // centre.
        assertEquals("the sticker's centre, dragged 60,40 from the picture's centre", "219,199", sticker.x + "," + sticker.y);
        // Subtracting the first visible position turns adapter position 1 into a child index.
        ImageView shown = followed.getChildAt(1 - followed.getFirstVisiblePosition()).findViewById(R.id.iv_comment);
        AppRun.waitUntil("the sticker on the feed row", () -> shown.isShown() && shown.getDrawable() instanceof BitmapDrawable);
        // The centre pixel of the sticker in the panel must match the one on the feed row, so the
        // same image is shown.
        assertEquals("the colour of the sticker picked", centre(picked), centre(shown));
    }

    /** A pick that names no file closes the crop screen without an error. */
    @Test
    public void aPickNamingNoFileClosesTheCropScreenQuietly() {
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", backend.addUser("13800000001", "secret", "me").uuid);
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.getSupportActionBar().getCustomView().findViewById(R.id.main_ib_camera).performClick();
        AppRun.waitUntil("the action sheet", () -> shows(home, "相册"));
        find(home.getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The pick is answered as successful with a bare content URI that names no file.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media")));
        CropImageActivity crop = AppRun.next();
        assertTrue(crop.isFinishing());
        // The crop screen closes, and the latest toast is not the general error.
        assertNotEquals(crop.getString(R.string.error_normal), ShadowToast.getTextOfLatestToast());
    }

    /** A photo taken while the system recreated home goes to the crop as the file the camera was given. */
    @Test
    public void aPhotoTakenWhileHomeWasRecreatedGoesToTheCrop() {
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", backend.addUser("13800000001", "secret", "me").uuid);
        // The camera entry is used below, so external storage is reported mounted before home is
        // built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built through a controller instead of AppRun.start, so that the helper below can
        // recreate it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().getSupportActionBar().getCustomView().findViewById(R.id.main_ib_camera).performClick();
        AppRun.waitUntil("the action sheet", () -> shows(home.get(), "相册"));
        ((ViewGroup) find(home.get().getWindow().getDecorView(), "相册").getParent()).getChildAt(0).performClick(); // 拍照
        AppRun.assertTheCameraFileReachesTheCropAfterRecreation(home);
    }

    /**
     * Reads the pixel at the bitmap's centre. The view must already hold a BitmapDrawable, or the
     * cast fails.
     */
    private static int centre(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** From the camera button's "相册" through the picker, answered with a photo made here, and the crop's save, to PublicActivity. */
    private static PublicActivity pickAndCrop(HomeActivity home) throws Exception {
        home.getSupportActionBar().getCustomView().findViewById(R.id.main_ib_camera).performClick();
        AppRun.waitUntil("the action sheet", () -> shows(home, "相册"));
        find(home.getWindow().getDecorView(), "相册").performClick();
        // pickPhoto answers the picker with a photo of the given colour and returns the pick
        // intent. ACTION_PICK confirms that the album entry started it.
        assertEquals(Intent.ACTION_PICK, pickPhoto(home, Color.RED).getAction());

        CropImageActivity crop = AppRun.next();
        // Saving the crop starts PublicActivity, which is returned as the next activity.
        crop.findViewById(R.id.save_textview).performClick();
        return AppRun.next();
    }
}
