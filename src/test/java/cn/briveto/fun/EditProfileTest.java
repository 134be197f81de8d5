/*
 * Robolectric tests of the profile screen against the backend: editing nickname, sex, area and
 * head while checking both the shown text and the backend's user record, nickname rules, a failed
 * head upload, and a camera photo outliving recreation. openProfile stores the userid, starts
 * ProfileActivity and waits until the seeded nickname shows, so each test begins with the profile
 * loaded. Dialogs come from ShadowAlertDialog's latest dialog and outcomes from ShadowToast's
 * latest text, so each step waits for the toast it expects before the next one starts.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.find;
import static cn.briveto.fun.AppRun.pickPhoto;
import static cn.briveto.fun.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.EditNicknameActivity;
import cn.briveto.fun.ui.account.ProfileActivity;
import cn.briveto.fun.wheelview.WheelView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    final Backend backend = AppRun.backend();
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void nicknameSexAreaAndHeadShowOnTheProfileAndInTheBackend() throws Exception {
        State.User me = backend.addUser("13800000001", "pw", "旧名字");
        // Kept to prove that the head URL changes once the upload is done.
        String oldHead = me.head;
        ProfileActivity profile = openProfile(me);

        profile.findViewById(R.id.profile_nickname_relativelayout).performClick();
        EditNicknameActivity edit = AppRun.next();
        ((EditText) edit.findViewById(R.id.update_nickname_edittext)).setText("新名字");
        // The save button lives in the action bar's custom view.
        edit.getSupportActionBar().getCustomView().findViewById(R.id.me_tv_nickname).performClick();
        // Waiting for the editor to finish ties the next step to the end of the save.
        AppRun.waitUntil("nickname saved", edit::isFinishing);

        profile.findViewById(R.id.profile_sex_relativelayout).performClick();
        // The female choice shows as 女 and is stored as sex "1", as the asserts below check.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioFemale).performClick();
        AppRun.waitUntil("sex saved", () -> "性别修改成功".equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.profile_address_relativelayout).performClick();
        AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) area.findViewById(R.id.province)).setCurrentItem(3);
        area.findViewById(R.id.but_ensure).performClick();
        AppRun.waitUntil("area saved", () -> "地区修改成功".equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.profile_head_relativelayout).performClick();
        AppRun.waitUntil("action sheet", () -> shows(profile, "相册"));
        find(profile.getWindow().getDecorView(), "相册").performClick();
        assertEquals(Intent.ACTION_PICK, pickPhoto(profile, 0xFF3366CC).getAction());
        Activity crop = AppRun.next();
        crop.findViewById(R.id.save_textview).performClick();
        // Saving the crop starts a new ProfileActivity, and that one is checked, not the first.
        ProfileActivity shown = AppRun.next();

        // The head counts as shown only when the backend's URL has changed and the view's bitmap
        // is one the image loader cached for that URL.
        AppRun.waitUntil("new head shown", () -> !me.head.equals(oldHead) && showsImage(shown, me.head));
        assertEquals("新名字", text(shown, R.id.profile_nickname_textview));
        assertEquals("女", text(shown, R.id.profile_sex_textview));
        assertEquals("广东 深圳", text(shown, R.id.profile_address_textview));
        assertEquals("新名字", me.nick);
        assertEquals("1", me.sex);
        assertEquals("广东 深圳", me.location);
        // The backend must hold a file keyed by the head URL's last segment, after the final
        // slash.
        assertTrue(backend.state.files.containsKey(me.head.substring(me.head.lastIndexOf('/') + 1)));
    }

    /** An empty, too long or odd nickname is refused on the spot and nothing is sent. */
    @Test
    public void nicknamesOutsideTheRulesAreRefused() {
        State.User me = backend.addUser("13800000001", "pw", "旧名字");
        openProfile(me).findViewById(R.id.profile_nickname_relativelayout).performClick();
        EditNicknameActivity edit = AppRun.next();
        EditText field = edit.findViewById(R.id.update_nickname_edittext);
        // Twenty-one characters go past the 20-character limit, and '#' counts as a special
        // character.
        String[][] cases = {{"", "请输入昵称！！！"}, {"一二三四五六七八九十一二三四五六七八九十一", "昵称不能超过20字符"},
                {"名字#1", "昵称之中不能有特殊字符"}};
        for (String[] c : cases) {
            field.setText(c[0]);
            edit.getSupportActionBar().getCustomView().findViewById(R.id.me_tv_nickname).performClick();
            // The toast is read right after each click with no looper run, so the refusal must
            // come synchronously from the click.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After all three refusals the editor is still open.
        assertFalse(edit.isFinishing());
    }

    /** A head upload that the network fails ends its progress view and says so. */
    @Test
    public void aFailedHeadUploadEndsItsProgress() throws Exception {
        ProfileActivity profile = openProfile(backend.addUser("13800000001", "pw", "旧名字"));
        profile.findViewById(R.id.profile_head_relativelayout).performClick();
        AppRun.waitUntil("action sheet", () -> shows(profile, "相册"));
        find(profile.getWindow().getDecorView(), "相册").performClick();
        pickPhoto(profile, 0xFF3366CC);
        BaseActivity crop = AppRun.next();
        // The crop's save runs while every request gets HTTP 500; the wait needs both the progress
        // view hidden and the failure toast.
        AppRun.backendDown(() -> {
            crop.findViewById(R.id.save_textview).performClick();
            AppRun.waitUntil("progress closed", () -> !crop.isShowProgressView() && "上传图像失败".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** A photo taken while the system recreated the profile screen still goes to the crop screen. */
    @Test
    public void aCameraPhotoOutlivesTheScreenBeingRecreated() {
        SharedPrefsUtils.setStringPreference(app, "userid", backend.addUser("13800000001", "pw", "旧名字").uuid);
        // External storage is reported as mounted before the camera option is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile.get().findViewById(R.id.profile_head_relativelayout).performClick();
        AppRun.waitUntil("action sheet", () -> shows(profile.get(), "拍照"));
        find(profile.get().getWindow().getDecorView(), "拍照").performClick();
        AppRun.assertTheCameraFileReachesTheCropAfterRecreation(profile);
    }

    private ProfileActivity openProfile(State.User me) {
        SharedPrefsUtils.setStringPreference(app, "userid", me.uuid);
        ProfileActivity profile = AppRun.start(new Intent(app, ProfileActivity.class));
        // The backend's nickname showing marks the profile as loaded.
        AppRun.waitUntil("profile", () -> me.nick.equals(text(profile, R.id.profile_nickname_textview)));
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The head view shows the bitmap that the image loader fetched from this URL. */
    private static boolean showsImage(Activity a, String url) {
        ImageView head = a.findViewById(R.id.profile_head_circleimageview);
        // MemoryCacheUtils returns the bitmaps cached for this URI at any size; the drawable's
        // bitmap must be one of them.
        return head.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) head.getDrawable()).getBitmap());
    }
}
