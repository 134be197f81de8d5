/*
 * Each test fakes the broadcast the push service sends when a notification is opened, then checks
 * which screen the app opens and what it shows. open() wraps the push payload as a JSON string
 * under "data", stores the signed-in user id and broadcasts. AppRun.next() then picks up the
 * activity that follows, and the test waits for its list to load from the backend. An action_type
 * of 2 is expected to lead to the picture's detail screen, and 4 to the new-fans list.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.NewFansActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    final Backend backend = AppRun.backend();
    final State.User me = backend.addUser("13800000003", "secret", "me");

    /** What the JPush service broadcasts when the user opens a notification: the push's "data" as JSON text. */
    private void open(String data) {
        JsonObject extra = new JsonObject();
        extra.addProperty("data", data);
        // The id is written before sending, so it is already stored whenever the broadcast is
        // handled.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        // setPackage limits delivery to this app's receivers. The extra carries the whole JSON
        // object as text, so the payload sits inside it as an escaped string rather than as a
        // nested object.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("cn.briveto.fun").setPackage("cn.briveto.fun").putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
    }

    @Test
    public void aPictureNotificationOpensThatPicture() {
        State.User fan = backend.addUser("13800000004", "secret", "fan");
        String pic = backend.addPicture(me.uuid).uuid;
        open("{\"action_type\":2,\"user_uuid\":\"" + fan.uuid + "\",\"pic_uuid\":\"" + pic + "\"}");
        DetailedActivity detail = AppRun.next();
        ListView list = detail.findViewById(R.id.detailed_listview);
        AppRun.waitUntil("the picture", () -> list.getAdapter().getCount() == 1);
        assertEquals(pic, ((JsonObject) list.getAdapter().getItem(0)).get("pic_uuid").getAsString());
    }

    @Test
    public void aNewFanNotificationOpensTheNewFans() {
        State.User fan = backend.addUser("13800000004", "secret", "fan");
        // A follow is recorded as the follower's uuid and the followed user's uuid joined by one
        // space. Together with the event logged with type "4", it gives the new-fans list one
        // entry to load, so exactly one row is expected.
        backend.state.follows.add(fan.uuid + " " + me.uuid);
        backend.state.event("4", me.uuid, fan.uuid, null, null);
        open("{\"action_type\":4,\"user_uuid\":\"" + fan.uuid + "\"}");
        NewFansActivity fans = AppRun.next();
        ListView list = fans.findViewById(R.id.activty_listview);
        AppRun.waitUntil("the new fan", () -> list.getAdapter().getCount() == 1);
        // getView builds the row for position 0 directly, so the name is read from a fresh row
        // rather than from the laid-out list.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.text_news_name);
        assertEquals("fan", name.getText().toString());
    }
}
