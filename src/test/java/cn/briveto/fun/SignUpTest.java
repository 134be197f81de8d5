/*
 * Covers phone-number registration: the number and code screens, the profile form (nickname, sex,
 * area, head photo) and what the backend stores afterwards. toMeanActivity takes a fresh number
 * through both screens using the code the backend last issued. pickArea drives the area dialog's
 * wheels, and assertToast clicks a button and waits for one exact toast. A rejected input must
 * leave the user on the same screen with a toast, and a registration the backend refuses must
 * leave the form open.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.MeanActivity;
import cn.briveto.fun.ui.SetPerateActivity;
import cn.briveto.fun.ui.account.RegisterThreeStepActivity;
import cn.briveto.fun.ui.account.RegisterTwoStepActivity;
import cn.briveto.fun.wheelview.WheelView;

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
public class SignUpTest {
    /**
     * The number being registered: 11 digits, the length the number check accepts. One digit fewer
     * is refused in the second test.
     */
    static final String CELL = "13800000001";
    final Backend backend = AppRun.backend();

    @Test
    public void aPhoneNumberSignsUpWithHeadAndAreaAndReachesHome() throws Exception {
        MeanActivity mean = toMeanActivity();
        ((EditText) mean.findViewById(R.id.edit_nice)).setText("Ann");
        mean.findViewById(R.id.edit_sex).performClick();
        // Choosing the female radio button is expected to end up as sex 1.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioFemale).performClick();
        pickArea(mean, 1, 2); // 北京 海淀
        pickArea(mean, 3, -1); // 广东, its city wheel left where it shows 深圳
        // Only the province wheel moved on the second pick, so the text must follow what the city
        // wheel shows rather than the first pick's city.
        assertEquals("广东 深圳", ((TextView) mean.findViewById(R.id.edti_area)).getText().toString());
        mean.findViewById(R.id.means_pic).performClick();
        pickPhoto(mean, Color.BLACK);
        // The screen after the photo pick is saved. The main looper is then drained so the result
        // reaches the form before it is submitted.
        AppRun.next().findViewById(R.id.save_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mean.findViewById(R.id.means_but).performClick();
        assertEquals(HomeActivity.class, AppRun.next().getClass());

        State.User u = backend.state.byCell(CELL);
        assertEquals(u.uuid, SharedPrefsUtils.getStringPreference(mean, "userid"));
        assertEquals("Ann 1 广东 深圳", u.nick + " " + u.sex + " " + u.location);
        // The password is stored as its MD5, not as typed.
        assertEquals(State.md5("secret1"), u.pswd);
        // A blank User carries the default head, so any other value shows the head was set from
        // the chosen photo.
        assertNotEquals(new State.User().head, u.head);
    }

    @Test
    public void checksToastAndAFailedRegistrationLeavesTheForm() {
        backend.addUser("13800000002", "secret1", "Bo");
        Activity two = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RegisterTwoStepActivity.class));
        // The user agreement link opens its own screen; the form stays behind it for the rest of
        // the test.
        two.findViewById(R.id.user_agreements_textview).performClick();
        assertEquals(SetPerateActivity.class, AppRun.next().getClass());
        EditText number = two.findViewById(R.id.phonenum_edittext);
        assertToast(two, R.id.next_step_button, "请输入手机号");
        // Ten digits, one short of a phone number, gives the format toast.
        number.setText("1380000000");
        assertToast(two, R.id.next_step_button, "请检查手机号是否正确");
        number.setText("13800000002");
        assertToast(two, R.id.next_step_button, "手机号已经注册");
        number.setText(CELL);
        two.findViewById(R.id.next_step_button).performClick();
        RegisterThreeStepActivity three = AppRun.next();
        ((EditText) three.findViewById(R.id.phone_edittext)).setText(backend.lastVerifyCode(CELL) + "1");
        ((EditText) three.findViewById(R.id.edti_pass)).setText("12345");
        // At this point the code has a digit appended and the password has 5 characters. Only the
        // code toast appears, and once the code is right the short password is refused on its own.
        assertToast(three, R.id.next_treestep_button, "验证码不正确");
        ((EditText) three.findViewById(R.id.phone_edittext)).setText(backend.lastVerifyCode(CELL));
        assertToast(three, R.id.next_treestep_button, "密码不能小于6位!");
        ((EditText) three.findViewById(R.id.edti_pass)).setText("secret1");
        // "secret1" has 7 characters, so it passes the length check.
        three.findViewById(R.id.next_treestep_button).performClick();
        MeanActivity mean = AppRun.next();

        backend.addUser(CELL, "other1", "Cy"); // the number is taken meanwhile: registNew answers 9000016
        ((EditText) mean.findViewById(R.id.edit_nice)).setText("Ann");
        ((TextView) mean.findViewById(R.id.edit_sex)).setText("男");
        // Sex is set by writing the text directly rather than through the dialog, and only the
        // province is picked.
        pickArea(mean, 2, -1);
        mean.findViewById(R.id.means_but).performClick();
        // Waiting for the progress overlay to close means the refusal has been handled before the
        // toast and screen are checked.
        AppRun.waitUntil("the overlay to go", () -> !mean.isShowProgressView());
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        // No new activity may appear within next's 500 wait, and the form must not be finishing,
        // so the user can try again.
        assertNull(AppRun.next(500));
        assertFalse(mean.isFinishing());
    }

    /** A head photo taken while the system recreated the form goes to the crop as the file the camera was given. */
    @Test
    public void aHeadPhotoTakenWhileTheFormWasRecreatedGoesToTheCrop() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the form through create, start and resume on its own, without the
        // registration steps; the recreation and crop check is left to AppRun.
        ActivityController<MeanActivity> mean = Robolectric.buildActivity(MeanActivity.class).setup();
        mean.get().findViewById(R.id.means_creamer).performClick();
        AppRun.assertTheCameraFileReachesTheCropAfterRecreation(mean);
    }

    /**
     * Reaches the profile form for CELL through the number and code screens, using the backend's
     * last code for CELL and the password secret1, whose MD5 the first test checks.
     */
    private MeanActivity toMeanActivity() {
        Activity two = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RegisterTwoStepActivity.class));
        ((EditText) two.findViewById(R.id.phonenum_edittext)).setText(CELL);
        two.findViewById(R.id.next_step_button).performClick();
        Activity three = AppRun.next();
        ((EditText) three.findViewById(R.id.phone_edittext)).setText(backend.lastVerifyCode(CELL));
        ((EditText) three.findViewById(R.id.edti_pass)).setText("secret1");
        three.findViewById(R.id.next_treestep_button).performClick();
        return AppRun.next();
    }

    /** Opens the area picker, scrolls the province wheel (and the city wheel when city >= 0), confirms. */
    private static void pickArea(Activity mean, int province, int city) {
        mean.findViewById(R.id.edti_area).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.province)).setCurrentItem(province);
        // A negative city leaves the city wheel where the dialog has it; this is how the second
        // pick in the first test ends on 深圳.
        if (city >= 0) ((WheelView) dialog.findViewById(R.id.city)).setCurrentItem(city);
        dialog.findViewById(R.id.but_ensure).performClick();
    }

    private static void assertToast(Activity activity, int button, String text) {
        // Reset first, so a toast with the same text from an earlier click cannot end the wait
        // before this click's toast appears.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        AppRun.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
